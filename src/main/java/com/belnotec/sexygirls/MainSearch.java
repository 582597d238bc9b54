package com.belnotec.sexygirls;

import android.content.Intent;
import android.os.Bundle;

import com.belnotec.objects.Global;
import com.belnotec.webservice.CallWebService;

/**
 * Main's list with the images of Global.userSearch; InfoImg brings it to the front for another
 * user, and it reloads then.
 */
public class MainSearch extends Main {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(Global.userSearch);
	}

	@Override
	protected String images(CallWebService call) {
		return call.serviceImageMember(0, CallWebService.LOAD_MEMBER_IMAGE_MEMBER);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setTitle(Global.userSearch);
		load();
	}
}
