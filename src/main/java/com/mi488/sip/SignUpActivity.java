/*
 * Shows the sign-up web page in a WebView with JavaScript enabled and exposes a bridge object to
 * the page under the name cpjs. The result reaches parseSignupResponse as escaped XML. When its
 * status is approved, the login and password are stored in the shared settings and Main is started
 * again to route the user onward. The pageLoaded flag, cleared in onCreate, decides whether back
 * walks page history or leaves the app.
 */
package com.mi488.sip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mi488.sip.settings.SettingsStore;
import com.voipswitch.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class SignUpActivity extends Activity {

	private WebView webView;
	boolean pageLoaded;
	WebViewClient webViewClient;
	
	public SignUpActivity() {
		super();
		// The client is built in the constructor, so it already exists when onCreate attaches it
		// to the WebView.
		webViewClient = new SignUpWebViewClient(this);
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageLoaded = false;
		// A window feature has to be requested before setContentView, otherwise Android throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.web_view);
		webView = (WebView) findViewById(R.id.web_view_screen);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);
		webView.setWebViewClient(webViewClient);
		
		final SignUpJsBridge jsBridge = new SignUpJsBridge(this);
		webView.addJavascriptInterface(jsBridge, "cpjs"); //interface name
		webView.getSettings().setAppCacheEnabled(false);
		webView.loadUrl("https://shop.example/OnlineShop/SignupMobile.aspx?config=CommonClientConfig&referrer=androidDialer");
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Back walks the history only after pageLoaded is true. Before that, or with no
        	// history, back moves the task to the background, and the return value reports whether
        	// that worked.
        	if (webView.canGoBack() && pageLoaded) {
        		webView.goBack();
        	}
        	else {
        		handled = moveTaskToBack(true);
        	}
        	
        }
        else
            handled = super.onKeyDown(keyCode, event);             
        return handled;    
    }
	
	public final Boolean parseSignupResponse(final String response) {
		// The response arrives with its XML entities escaped, so it is unescaped into markup
		// before parsing.
		final String xml = StringEscapeUtils.unescapeXml(response);
		
		Logger.debug("Signup obtained xml: " + xml);
		
		final DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		// reject DTDs so the response cannot pull in external entities
		try {
			// A parser that does not recognise this feature throws, and that case is ignored so
			// parsing goes on with default settings.
			docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e1) {
			// not supported by this parser
		}
		DocumentBuilder docBuilder = null;
		try {
			docBuilder = docFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			
			e1.printStackTrace();
		}
		
		ByteArrayInputStream bais = null;
		try {
			bais = new ByteArrayInputStream(xml.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			
			e1.printStackTrace();
		}
		
	    Document doc = null;
		try {
			doc = docBuilder.parse(bais);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    // False is returned only when the text could not be parsed, and any parsed document,
	    // approved or not, gives true.
	    if (doc == null) {
	    	return false;
	    }
	    
	    // The first status element is read, and its first child must be a text node. The same
	    // holds for login and password when the status is approved.
	    final Node statusNode = doc.getElementsByTagName("status").item(0);
	    final String status = statusNode.getFirstChild().getNodeValue();
	    
	    Logger.error("Signup: status is " + status);
		if (status.equals("approved")) {
			final Node loginNode = doc.getElementsByTagName("login").item(0);
			final String login = loginNode.getFirstChild().getNodeValue();
			final Node passwordNode = doc.getElementsByTagName("password").item(0);
			final String password = passwordNode.getFirstChild().getNodeValue();
			Logger.debug("Username: " + login);
			
    		SettingsStore settingsStore = VippieApplication.getConfig().getSettings();
    		// Storing a user name here lets Main send the user to the dialer instead of
    		// LoginScreen, unless login is forced.
    		settingsStore.get("settings_key_user_name").set(login);
    		settingsStore.get("settings_key_password").set(password);
    		settingsStore.get("settings_key_first_run").set(false);
    		settingsStore.commit();
			
	    	//go to main activity
	    	final Intent mainIntent = new Intent(this, Main.class);
	    	startActivity(mainIntent);
	    	
		} else {
			final String err = "SignupActivity: problem with transaction, status: " + status;
			
			Logger.error(err);
		}
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.signup, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
	    switch (item.getItemId()) {
	    case R.id.signup_menu_exit:
	        finish();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}

}
