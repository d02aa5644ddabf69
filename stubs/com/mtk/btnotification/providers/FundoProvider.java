// Stand-in for the band companion app's provider of authority com.mtk.btnotification.providers.fundoprovider:
// the app reads and deletes the answer rows of "commands" (_id, text) and the band's data rows of "fundos"
// (_id, data). Not in the manifest: runs and tests register it with Robolectric.
package com.mtk.btnotification.providers;

import com.mtk.app.fundo.CompanionProvider;

public class FundoProvider extends CompanionProvider {
	public FundoProvider() {
		super("commands(text text)", "fundos(data text)");
	}
}
