// Stand-in for the AgentWeb library (com.just.agentweb), which no registry reachable here serves.
// Written from the app's calls only: the platform's WebChromeClient under this name.
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
