package com.fenvatra.sports.entity;

import java.io.InputStream;
import java.util.List;

public interface GpxParser {
  public List<GpxBean> parse(InputStream is) throws Exception;

  public String serialize(List<GpxBean> beans) throws Exception;
}
