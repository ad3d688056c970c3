/*
 * Picks the first real screen at launch and then always closes itself. An install that is not
 * activated goes to SerialInput. An activated one may trigger an activation refresh, then goes to
 * LoginScreen when login is forced or no user name is stored, and otherwise to the dialer with the
 * launch intent's data forwarded.
 */
package com.mi488.sip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mi488.sip.activation.ActivationManager;
import com.mi488.sip.activation.ActivationTrigger;
import com.mi488.sip.dialer.DialerActivity;
import com.mi488.sip.util.IntentUtils;
import com.voipswitch.config.AppConfig;

public class Main extends Activity {
	
	private ActivationManager activationManager;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	boolean activationFinished = false;
    	try {
    		if (activationManager == null) activationManager = VippieApplication.getInstance().getActivationManager();
    		if (!activationManager.isActivated()) {

    			final Intent intent = new Intent(this, SerialInput.class);
    			startActivity(intent);
    			activationFinished = true;
    			
    		} else if (!VippieApplication.isActivationRefreshDisabled()) {
    			
    			activationManager.checkActivation(ActivationTrigger.ON_APP_START);
    			
    		}
    		
    		// After sending the user to activation, no login or dialer screen is started, and the
    		// finally block still finishes this activity even on an exception.
    		if (activationFinished) return;
    		
    		final AppConfig appConfig = VippieApplication.getConfig();
            
    		if (appConfig.isLoginForced() || ("".equals(appConfig.getUserName()))) {
    			
    			startActivity(new Intent(this, LoginScreen.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    			
    		} else {
            
    			final Intent intent = new Intent(this, DialerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			IntentUtils.forwardIntentData(getIntent(), intent);
    			startActivity(intent);
            
    		}
    		
		} finally {
			finish();
		}
	}
}
