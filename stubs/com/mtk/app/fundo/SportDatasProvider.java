// Stand-in for the band companion app's provider of authority com.mtk.app.fundo.sportdatas: the app inserts
// its command into "commands" (column cmd) and reads the band's data rows from "datas" (_id, data).
// Not in the manifest: runs and tests register it with Robolectric.
package com.mtk.app.fundo;

public class SportDatasProvider extends CompanionProvider {
	public SportDatasProvider() {
		super("commands(cmd text)", "datas(data text)");
	}
}
