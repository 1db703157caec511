/*
 * Drives a web page inside an Android WebView from native controls by building small JavaScript
 * snippets and running them with evaluateJavascript, without waiting for any result. The key,
 * modifier, command and right-click helpers build DOM keyboard and mouse events from
 * VirtualKeySpec values, raw text or touch coordinates. The other helpers mute media, inject a
 * style, reset zoom, raise the soft keyboard or wipe stored web data. Every method except
 * clearSessionData returns at once for a null WebView, and most snippets catch their own script
 * errors, some logging a console warning.
 */
package com.example.ui.webclient

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import org.json.JSONObject

object WebClientBridge {
    const val DESKTOP_USER_AGENT =
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36"

    /**
     * Preset keys for a quick-access row. The key field is the DOM KeyboardEvent.key value, so
     * Space uses a single space character while its code is the word Space.
     */
    val quickFunctionKeys: List<VirtualKeySpec> = listOf(
        VirtualKeySpec("Esc", "Escape", "Escape", 27),
        VirtualKeySpec("Tab", "Tab", "Tab", 9),
        VirtualKeySpec("F1", "F1", "F1", 112),
        VirtualKeySpec("F2", "F2", "F2", 113),
        VirtualKeySpec("F3", "F3", "F3", 114),
        VirtualKeySpec("F4", "F4", "F4", 115),
        VirtualKeySpec("F5", "F5", "F5", 116),
        VirtualKeySpec("Space", " ", "Space", 32),
        VirtualKeySpec("Enter", "Enter", "Enter", 13),
    )

    /**
     * The arrow keys are kept apart from the quick row, each with its legacy numeric keyCode,
     * which is also copied into the which property.
     */
    val arrowUp = VirtualKeySpec("Up", "ArrowUp", "ArrowUp", 38)
    val arrowDown = VirtualKeySpec("Down", "ArrowDown", "ArrowDown", 40)
    val arrowLeft = VirtualKeySpec("Left", "ArrowLeft", "ArrowLeft", 37)
    val arrowRight = VirtualKeySpec("Right", "ArrowRight", "ArrowRight", 39)

    /**
     * Adds one style element that stops overscroll, limits touch handling to manipulation, and
     * blocks text selection and the long-press callout on canvases. The element id check means
     * repeated calls add the style only once.
     */
    fun applyMobileCanvasPolish(webView: WebView?) {
        if (webView == null) return
        webView.evaluateJavascript(
            """
            (function() {
              try {
                if (!document.getElementById('snowrsps-mobile-polish')) {
                  var style = document.createElement('style');
                  style.id = 'snowrsps-mobile-polish';
                  style.textContent = [
                    'html, body { overscroll-behavior: none; touch-action: manipulation; background-color: #050A11; }',
                    'canvas { -webkit-user-select: none; user-select: none; -webkit-touch-callout: none; touch-action: manipulation; outline: none; }'
                  ].join('\n');
                  (document.head || document.documentElement).appendChild(style);
                }
              } catch (e) {}
            })();
            """.trimIndent(),
            null,
        )
    }

    /**
     * Mutes or unmutes every audio and video element present at call time, and also the Howler
     * global when the page defines one. The Kotlin Boolean is written into the script as the
     * literal true or false. Media elements added later are not affected by this call.
     */
    fun setAudioMuted(webView: WebView?, muted: Boolean) {
        if (webView == null) return
        webView.evaluateJavascript(
            """
            (function() {
              try {
                var media = document.querySelectorAll('audio, video');
                for (var i = 0; i < media.length; i++) {
                  media[i].muted = $muted;
                }
                if (window.Howler && typeof window.Howler.mute === 'function') {
                  window.Howler.mute($muted);
                }
              } catch (e) {}
            })();
        """.trimIndent(),
            null,
        )
    }

    /**
     * Sends only one half of a key press, keydown when isPressed is true and keyup otherwise, so a
     * key can be held across separate calls and the matching release must be sent separately. The
     * first canvas is the preferred target, then the focused element, then the document, and the
     * same options are also dispatched on window.
     */
    fun dispatchKeyState(
        webView: WebView?,
        spec: VirtualKeySpec,
        isPressed: Boolean,
        shiftKey: Boolean = false,
        ctrlKey: Boolean = false,
    ) {
        if (webView == null) return
        // JSONObject.quote yields a double-quoted, escaped string literal, so a key such as a
        // single space or a quote character cannot break the script.
        val keyJson = JSONObject.quote(spec.key)
        val codeJson = JSONObject.quote(spec.code)
        val eventName = if (isPressed) "keydown" else "keyup"
        webView.evaluateJavascript(
            """
            (function() {
              try {
                var target = document.querySelector('canvas') || document.activeElement || document;
                var opts = {
                  key: $keyJson,
                  code: $codeJson,
                  keyCode: ${spec.keyCode},
                  which: ${spec.keyCode},
                  shiftKey: $shiftKey,
                  ctrlKey: $ctrlKey,
                  bubbles: true,
                  cancelable: true
                };
                target.dispatchEvent(new KeyboardEvent('$eventName', opts));
                window.dispatchEvent(new KeyboardEvent('$eventName', opts));
              } catch (e) {}
            })();
        """.trimIndent(),
            null,
        )
    }

    /**
     * Sends a full keydown, keypress and keyup sequence in one call. Unlike dispatchKeyState, it
     * prefers the focused element when that is something other than body, then falls back to the
     * first canvas and then the document, and it does not also dispatch on window. The shift and
     * ctrl flags only set event properties; no separate modifier events are sent.
     */
    fun dispatchKeyTap(
        webView: WebView?,
        spec: VirtualKeySpec,
        shiftKey: Boolean,
        ctrlKey: Boolean,
    ) {
        if (webView == null) return
        webView.evaluateJavascript(
            """
            (function() {
              try {
                var target = document.activeElement && document.activeElement !== document.body
                  ? document.activeElement
                  : (document.querySelector('canvas') || document);
                var opts = {
                  key: ${JSONObject.quote(spec.key)},
                  code: ${JSONObject.quote(spec.code)},
                  keyCode: ${spec.keyCode},
                  which: ${spec.keyCode},
                  shiftKey: $shiftKey,
                  ctrlKey: $ctrlKey,
                  bubbles: true,
                  cancelable: true
                };
                target.dispatchEvent(new KeyboardEvent('keydown', opts));
                target.dispatchEvent(new KeyboardEvent('keypress', opts));
                target.dispatchEvent(new KeyboardEvent('keyup', opts));
              } catch (e) {
                console.warn('Key dispatch error:', e);
              }
            })();
        """.trimIndent(),
            null,
        )
    }

    /**
     * Sends the press or release of Shift or Control on its own, keeping the matching modifier
     * flag true only while pressed. For example, isShift false and pressed true gives key Control,
     * code ControlLeft, keyCode 17, a keydown event, ctrlKey true and shiftKey false. The release
     * sends keyup with both flags false. Target choice and the extra window dispatch match
     * dispatchKeyState.
     */
    fun setStickyModifier(
        webView: WebView?,
        isShift: Boolean,
        pressed: Boolean,
    ) {
        if (webView == null) return
        // These values are fixed literals, so placing them inside single quotes in the script
        // needs no escaping.
        val key = if (isShift) "Shift" else "Control"
        val code = if (isShift) "ShiftLeft" else "ControlLeft"
        val keyCode = if (isShift) 16 else 17
        val eventName = if (pressed) "keydown" else "keyup"
        webView.evaluateJavascript(
            """
            (function() {
              try {
                var target = document.querySelector('canvas') || document.activeElement || document;
                var opts = {
                  key: '$key',
                  code: '$code',
                  keyCode: $keyCode,
                  which: $keyCode,
                  shiftKey: ${isShift && pressed},
                  ctrlKey: ${!isShift && pressed},
                  bubbles: true,
                  cancelable: true
                };
                target.dispatchEvent(new KeyboardEvent('$eventName', opts));
                window.dispatchEvent(new KeyboardEvent('$eventName', opts));
              } catch (e) {}
            })();
        """.trimIndent(),
            null,
        )
    }

    /**
     * Delivers text to the page in one of two ways. If an input or textarea has focus, its value
     * is replaced in full and an input event is fired so page listeners see the change, then Enter
     * keydown and keyup follow when submitEnter is set. Otherwise each character is typed onto the
     * first canvas, or body, as keydown, keypress and keyup with keyCode set to its UTF-16 code
     * unit, so "a" sends 97, and no code property is set. An empty command types nothing and sends
     * only Enter when requested.
     */
    fun injectCommand(
        webView: WebView?,
        command: String,
        submitEnter: Boolean,
    ) {
        if (webView == null) return
        webView.evaluateJavascript(
            """
            (function() {
              try {
                var cmd = ${JSONObject.quote(command)};
                var active = document.activeElement;
                if (active && (active.tagName === 'INPUT' || active.tagName === 'TEXTAREA')) {
                  active.focus();
                  active.value = cmd;
                  active.dispatchEvent(new Event('input', { bubbles: true }));
                  if ($submitEnter) {
                    var enterOpts = { key: 'Enter', code: 'Enter', keyCode: 13, which: 13, bubbles: true, cancelable: true };
                    active.dispatchEvent(new KeyboardEvent('keydown', enterOpts));
                    active.dispatchEvent(new KeyboardEvent('keyup', enterOpts));
                  }
                  return;
                }
                var target = document.querySelector('canvas') || document.body;
                if (target && target.focus) target.focus();
                for (var i = 0; i < cmd.length; i++) {
                  var ch = cmd.charAt(i);
                  var codeNum = cmd.charCodeAt(i);
                  var kOpts = { key: ch, keyCode: codeNum, which: codeNum, bubbles: true, cancelable: true };
                  target.dispatchEvent(new KeyboardEvent('keydown', kOpts));
                  target.dispatchEvent(new KeyboardEvent('keypress', kOpts));
                  target.dispatchEvent(new KeyboardEvent('keyup', kOpts));
                }
                if ($submitEnter) {
                  var enterOpts = { key: 'Enter', code: 'Enter', keyCode: 13, which: 13, bubbles: true, cancelable: true };
                  target.dispatchEvent(new KeyboardEvent('keydown', enterOpts));
                  target.dispatchEvent(new KeyboardEvent('keyup', enterOpts));
                }
              } catch (e) {
                console.warn('Command inject error:', e);
              }
            })();
        """.trimIndent(),
            null,
        )
    }

    /**
     * Turns a touch point in view pixels into a right click on the page. The element under that
     * point, or else the canvas, or else body, gets focus and then mousemove, mousedown, mouseup
     * and contextmenu with button 2, with screen coordinates set equal to client coordinates.
     */
    fun dispatchRightClickAtViewPixels(
        webView: WebView?,
        viewX: Float,
        viewY: Float,
    ) {
        if (webView == null) return
        // Divides by display density to get CSS pixels, so 300 by 600 at density 2.0 becomes 150.0
        // by 300.0. Holding density at 1 or more means a density below 1 never enlarges the
        // coordinates.
        val density = webView.resources.displayMetrics.density.coerceAtLeast(1f)
        val jsX = viewX / density
        val jsY = viewY / density
        webView.evaluateJavascript(
            """
            (function() {
              try {
                var x = $jsX;
                var y = $jsY;
                var el = document.elementFromPoint(x, y) || document.querySelector('canvas') || document.body;
                if (!el) return;
                if (el.focus) el.focus();
                var base = {
                  clientX: x,
                  clientY: y,
                  screenX: x,
                  screenY: y,
                  button: 2,
                  buttons: 2,
                  bubbles: true,
                  cancelable: true,
                  view: window
                };
                el.dispatchEvent(new MouseEvent('mousemove', base));
                el.dispatchEvent(new MouseEvent('mousedown', base));
                el.dispatchEvent(new MouseEvent('mouseup', base));
                el.dispatchEvent(new MouseEvent('contextmenu', base));
              } catch (e) {
                console.warn('Right click dispatch error:', e);
              }
            })();
        """.trimIndent(),
            null,
        )
    }

    /**
     * Focuses the WebView natively first, since showSoftInput acts on a focused view, then asks
     * for the keyboard with SHOW_IMPLICIT, skipping that call if the service cast fails. Finally
     * it focuses the first input, textarea or canvas in document order. This snippet has no try
     * block, so a script error surfaces in the page console.
     */
    fun requestSoftKeyboard(webView: WebView?) {
        if (webView == null) return
        webView.requestFocus()
        val imm = webView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(webView, InputMethodManager.SHOW_IMPLICIT)
        webView.evaluateJavascript(
            """
            (function() {
              var el = document.querySelector('input, textarea, canvas');
              if (el && el.focus) el.focus();
            })();
            """.trimIndent(),
            null,
        )
    }

    /**
     * Zooms the native view out step by step to its minimum, then scrolls the page to its top-left
     * corner. When the page has a viewport meta tag, it rewrites the tag to device width, initial
     * scale 1 and maximum scale 3. Pages without that tag keep their own sizing.
     */
    fun resetZoomAndFit(webView: WebView?) {
        if (webView == null) return
        while (webView.canZoomOut()) {
            // Stops when a zoom step reports no change, so the loop cannot spin while canZoomOut
            // stays true.
            if (!webView.zoomOut()) break
        }
        webView.evaluateJavascript(
            """
            (function() {
              try {
                window.scrollTo(0, 0);
                var meta = document.querySelector('meta[name=viewport]');
                if (meta) {
                  meta.setAttribute('content', 'width=device-width, initial-scale=1.0, maximum-scale=3.0');
                }
              } catch (e) {}
            })();
            """.trimIndent(),
            null,
        )
    }

    /**
     * Clears the view's cache, including disk files, and its back history only when a view exists.
     * It always wipes web storage and all cookies, because these belong to the app-wide WebStorage
     * and CookieManager instances rather than to one view. removeAllCookies runs without a
     * callback, and flush then asks for the cookie store to be written to persistent storage.
     */
    fun clearSessionData(webView: WebView?) {
        webView?.clearCache(true)
        webView?.clearHistory()
        WebStorage.getInstance().deleteAllData()
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }
}
