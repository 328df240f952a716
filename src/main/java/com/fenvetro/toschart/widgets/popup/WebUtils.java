package com.fenvetro.toschart.widgets.popup;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.util.NamedThreadFactory;
import com.fenvetro.toschart.HtmlUtils;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.ChangedCharSetException;
import javax.swing.text.Document;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.jetbrains.annotations.NonNls;

/**
 * Handles HTML contents loading.
 */
public class WebUtils {
	private static final Logging log = Logging.getLogging(WebUtils.class);
	/**
	 * Single thread, so loads and cached-content parsing run one at a time in submission order.
	 */
	private static final Executor EXECUTOR = NamedThreadFactory.createSingleThreadExecutor("WebContentLoader");
	/**
	 * For "text/html; charset=windows-1251", group 1 is "windows-1251".
	 */
	private static final Pattern CHARSET = Pattern.compile("charset\\s*=\\s*([A-Za-z0-9_-]+)");
	private static final String ERROR_MESSAGE = LocalizerHook.getString_u(
			"toschart.widgets.popup.HtmlLoadingHandler.ErrorMessage",
			"Failed to load html content");
	/**
	 * Never evicted. Empty results are not stored, so they are fetched again each time.
	 */
	private static final ConcurrentMap<String, byte[]> CACHE = new ConcurrentHashMap<>();
	/**
	 * Limit on connecting and on each wait for data, so a server that stalls fails the load instead
	 * of holding the single loader thread.
	 */
	private static final int LOAD_TIMEOUT_MILLIS = 10_000;

    private WebUtils() {
	}

	/**
	 * Formats a color for CSS, e.g. "#1a2b3c".
	 */
	public static String colorToHexString(Color color) {
		return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
	}

	/**
	 * Adds the rules of css to the style sheet of the pane's HTML document.
	 */
	public static void applyStyles(JEditorPane pane, StyleSheet css) {
		if (!(pane.getDocument() instanceof HTMLDocument)) {
			pane.setContentType("text/html");
		}
		((HTMLDocument) pane.getDocument()).getStyleSheet().addStyleSheet(css);
	}

	/**
	 * Appends a link whose href is the given text; a click hands that text to the handler made by
	 * {@link #createLinkClickHandler}.
	 */
	public static void appendLink(StringBuilder builder, String href, String text) {
		builder.append("<a href='").append(href).append("'>").append(text).append("</a>");
	}

	/**
	 * Calls onClick with the href of each activated link.
	 */
	public static HyperlinkListener createLinkClickHandler(Consumer<String> onClick) {
		return e -> {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				onClick.accept(e.getDescription());
			}
		};
	}

	/**
	 * Loads html content from specified URL address at external thread and
	 * inserts loaded html into specified control.
	 * <p>
	 * <b>This method must be invoked only from AWT thread<b/>
	 *
	 * @param url html address
	 * @param control editor on which html will be displayed
	 * @param font font which will be applied to the text
	 */
	public static void loadHtmlToControl(String url, JEditorPane control, Font font) {
		try {
			URL urlObj = new URL(url);
			// On a cache hit, parsing still runs on the loader thread and no loading message is
			// shown.
			byte[] content = CACHE.get(url);
			if ( content != null ){
				EXECUTOR.execute(() -> setHtmlToEditor(control, urlObj, content, font));
			} else {
				asynchLoadAndInsertHtml(urlObj, control, font);
			}
		} catch (MalformedURLException e) {
			// An unparsable URL is only logged, and the control keeps its current content.
			log.error("Error while parsing URL: " + url, e);
		}
	}

	/**
	 * Start html content loading in separate thread and updating
	 * specified {@link JEditorPane} by loaded content.
	 * <p/>
	 * <b>This method must be invoked only from AWT thread<b/>
	 *
	 *
	 * @param url html address
	 * @param control editor on which html will be displayed
	 * @param font font which will be applied to the text
	 */
	private static void asynchLoadAndInsertHtml(URL url, JEditorPane control, Font font) {
		// The loading message stays until the content or the error message replaces it.
		setMessageToEditor(control, font, HtmlUtils.LOADING_MESSAGE);
		loadHtmlInBackground(url, new HtmlLoadListener() {
			@Override
			public void htmlLoaded(URL urlObj, byte... content) {
				if (content != null) {
					log.info("Loaded hint content from '" + urlObj.toString() + "'");
					CACHE.put(urlObj.toString(), content);
				} else {
					log.warn("Empty hint for '" + urlObj + "'");
				}
				setHtmlToEditor(control, urlObj, content, font);
			}
			@Override
			public void htmlErrorOccurred(URL urlObj, Exception error) {
				log.error("Error during loading html content from: " + urlObj, error);
				setMessageToEditor(control, font, ERROR_MESSAGE);
			}
		});
	}

	/**
	 * Loads html content from specified URL address to bytes array
	 *
	 * @param url URL address of web resource
	 * @return bytes array with content. null if loaded content is empty.
	 * @throws IOException if some error taken place during loading content, or the server
	 *     does not connect or send data within {@link #LOAD_TIMEOUT_MILLIS}
	 */
	public static byte[] loadHtmlInBytes(URL url) throws IOException {
		BufferedInputStream in = null;
		ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
		try {
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(LOAD_TIMEOUT_MILLIS);
			connection.setReadTimeout(LOAD_TIMEOUT_MILLIS);
			in = new BufferedInputStream(connection.getInputStream());
			int available;
			// Reads whatever available() reports in one block. When it reports 0, a blocking
			// single-byte read tells end of stream apart from data not yet arrived.
			while (true){
				available = in.available();
				if (available > 0){
					byte[] bytes = new byte[available];
					int readedCount = in.read(bytes);
					// read may return fewer bytes than available, so only readedCount bytes are
					// written.
					byteArray.write(bytes, 0, readedCount);
				} else{
					int readedByte = in.read();
					if (readedByte == -1){
						break;
					}
					byteArray.write(readedByte);
				}
			}
		} finally {
			if (in != null){
				in.close();
			}
		}
		// An empty stream yields null, not an empty array.
		return byteArray.size() == 0 ? null : byteArray.toByteArray();
	}

	/**
	 * Loads html contents in different thread and calls back specified
	 * listener when loading have been finished, either with loaded content
	 * or with caught I/O exception.
	 *
	 *
	 * @param url address from where html content will be loaded
	 * @param listener instance to call back when loading finished
	 */
	private static void loadHtmlInBackground(URL url, HtmlLoadListener listener) {
		EXECUTOR.execute(new HtmlLoaderTask(url, listener));
	}

	/**
	 * Inserts specified html content into specified editor control.
	 *
	 *
	 * @param editorPane editor to display html
	 * @param baseUrl base URL of content to apply it to editor
	 * @param htmlContent content to insert
	 * @param font font which will be applied to the text
	 */
	private static void setHtmlToEditor(JEditorPane editorPane, URL baseUrl, byte[] htmlContent, Font font) {
		// null or empty content clears the pane.
		if ( (htmlContent == null) || (htmlContent.length == 0) ){
			SwingUtilities.invokeLater(() -> editorPane.setText(""));
			return;
		}
		// The document is built and parsed off the event thread and only installed on it.
		HTMLEditorKit kit = new HTMLEditorKit();
		HTMLDocument document = (HTMLDocument) kit.createDefaultDocument();
		// Makes relative links and images resolve against the page URL.
		document.setBase(baseUrl);
		try {
			insertHTML(kit, htmlContent, document, null);
		} catch (IOException e) {
			log.error("Error while parsing html content", e);
			setMessageToEditor(editorPane, font, ERROR_MESSAGE);
			return;
		}
		StyleSheet css = document.getStyleSheet();
		css.addRule(".preview { font-size: " + font.getSize() + "; }");
		final Document doc = document;
		// Installing the document fires a "document" property change, which makes
		// AsynchronousTooltip show the popup again.
		SwingUtilities.invokeLater(() -> {
			editorPane.setContentType("text/html");
			editorPane.setEditorKit(kit);
			editorPane.setDocument(doc);
		});
	}

	/**
	 * Parses specified HTML content and inserts into specified HTML document.
	 * If the content declares another charset, the document is cleared and
	 * the content is parsed again with that charset.
	 * <p/>
	 * If charSet is not null then specified charset is used to decode
	 * HTML content. Otherwise - default one.
	 *
	 *
	 * @param kit editor kit to insert data
	 * @param content content of html
	 * @param doc HTML document for inserting
	 * @param charSet name of charset to use for data decode or
	 *     <code>null</code> for default charset
	 * @throws IOException if error occurred during HTML parsing
	 */
	private static void insertHTML(StyledEditorKit kit, byte[] content, @NonNls Document doc, String charSet)
			throws IOException {
		String chSet;
		ByteArrayInputStream in = new ByteArrayInputStream(content);
		// A null charSet decodes with the platform default charset.
		try (Reader reader = (charSet == null) ? new InputStreamReader(in) : new InputStreamReader(in, charSet)) {
			kit.read(reader, doc, 0);
		} catch (ChangedCharSetException e) {
			log.debug("Charset changed. Trying to parse with supplied charset.");
			Matcher matcher = CHARSET.matcher(e.getCharSetSpec());
			if (matcher.find()) {
				chSet = matcher.group(1);
			} else {
				chSet = null;
				log.warn("Could not parse charset from: " + e.getCharSetSpec());
			}
			try {
				// The range 0..length is always valid for the document.
				doc.remove(0, doc.getLength());
			} catch (BadLocationException e1) {
				//skip
			}
			doc.putProperty("IgnoreCharsetDirective", true);
			if (chSet != null) {
				insertHTML(kit, content, doc, chSet);
			}
		} catch (BadLocationException e) {
			// Wrapped so callers handle a single exception type. Only the message is kept.
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Prints specified message into specified editor control.
	 *
	 * @param editorPane editor to write message
	 * @param font specified editor preffered font
	 * @param message message to print
	 */
	private static void setMessageToEditor(@NonNls JEditorPane editorPane, Font font, String message) {
		// Styles the message with the button text colour and the given font so it reads like UI
		// text.
		Color color = UIManager.getColor("Button.foreground");
		String colorStr = "color: rgb(" + color.getRed() + ", " + color.getGreen() + ", " + color.getBlue() + ");";
		StringBuilder style = new StringBuilder("body{ ");
		style.append("font-size: ").append(font.getSize()).append("pt;");
		style.append("font-family: ").append(font.getFamily()).append(';');
		style.append(colorStr);
		style.append('}');
		SwingUtilities.invokeLater(() -> {
			// A new kit installs a fresh HTMLDocument whose stylesheet takes the rules. Replacing
			// the document also makes the tooltip show again.
			editorPane.setEditorKit(new HTMLEditorKit());
			StyleSheet styleSheet = ((HTMLDocument) editorPane.getDocument()).getStyleSheet();
			styleSheet.addRule(style.toString());
			styleSheet.addRule(".preview { font-size: " + font.getSize() + "; }");
			editorPane.setForeground(color);
			editorPane.setText(("<table><tr><td>" + message + "</td></tr></table>"));
		});

	}

	/**
	 * Loads the url content and passes it to the listener,
	 * or the caught I/O exception if loading failed.
	 *
	 */
	private static class HtmlLoaderTask implements Runnable{

		private final URL url;
		private final HtmlLoadListener listener;

		private HtmlLoaderTask(URL url, HtmlLoadListener listener) {
			this.listener = listener;
			this.url = url;
		}

		@Override
		public void run() {
			try {
				byte[] content = loadHtmlInBytes(url);
				// Reaches the listener even when content is null. Only IOException is routed to
				// htmlErrorOccurred.
				listener.htmlLoaded(url, content);
			} catch (IOException e) {
				listener.htmlErrorOccurred(url, e);
			}
		}
	}
}
