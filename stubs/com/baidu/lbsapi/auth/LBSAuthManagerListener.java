// Stand-in for the Baidu LBS auth's com.baidu.lbsapi.auth.LBSAuthManagerListener (key check result).
package com.baidu.lbsapi.auth;

public interface LBSAuthManagerListener {
	void onAuthResult(int status, String msg);
}
