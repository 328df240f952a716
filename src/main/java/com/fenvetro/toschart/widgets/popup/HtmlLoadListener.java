/*
 * Callbacks reporting a URL's loaded HTML bytes or its loading failure.
 */
package com.fenvetro.toschart.widgets.popup;

import java.net.URL;

public interface HtmlLoadListener{
	void htmlLoaded(URL url, byte... html);
	void htmlErrorOccurred(URL url, Exception e);
}
