/*
 * Builds a static info screen with a custom title bar, applies one bundled semibold font to its
 * labels, and wires buttons that open external web pages through ACTION_VIEW intents. Text views
 * given LinkMovementMethod make links already in their layout text respond to taps, while the
 * sales view instead gets auto-linking over text set here. The back image only gets its finish
 * handler in onStart, after onCreate has looked it up and stored it in the field.
 */
package com.lanvozo.cwdV2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class Help_Info extends Activity {
	ImageView backButton;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The typeface is loaded once from assets and shared by every styled label below.
	Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Semibold.otf"); 
	// requestWindowFeature has to run before setContentView, and setFeatureInt after it, or the
	// custom title layout is not applied.
	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	setContentView(R.layout.help_accessories);
	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_test_title_bar);
	TextView tView=(TextView)findViewById(R.id.titleitem);
	tView.setText("INFO");
	tView.setTypeface(tf);
	
	
	// The title layout's refresh slot is reused as a back control: its image is swapped and its
	// label reads OUTLETS.
	backButton = (ImageView)findViewById(R.id.Refreshbutton1);
	backButton.setBackgroundResource(R.drawable.back);
	TextView tView1=(TextView)findViewById(R.id.tv_Refresh);
	tView1.setText("OUTLETS");
	
	TextView manual_quick_start_guide=(TextView)findViewById(R.id.quickStart);
	// Without LinkMovementMethod, links in the text view's text would be drawn but taps on them
	// would do nothing.
	manual_quick_start_guide.setMovementMethod(LinkMovementMethod.getInstance());
	manual_quick_start_guide.setTypeface(tf);
	
	TextView faq=(TextView)findViewById(R.id.faq);
	faq.setMovementMethod(LinkMovementMethod.getInstance());
	faq.setTypeface(tf);
	
	TextView Support_And_Warranty=(TextView)findViewById(R.id.Support_And_Warranty);
	Support_And_Warranty.setMovementMethod(LinkMovementMethod.getInstance());
	Support_And_Warranty.setTypeface(tf);
	
	
	TextView Sales_Assistance=(TextView)findViewById(R.id.Sales_Assistance);
	// The auto-link mask is set before setText so the number in the string is detected when the
	// text is applied.
	Sales_Assistance.setAutoLinkMask(Linkify.ALL);
	String autoLinkText="SALES ASSISTANCE 1-555-555-0100 "; 
	Sales_Assistance.setText(autoLinkText);
	Sales_Assistance.setTypeface(tf);
	
	TextView NYRIUS_COM=(TextView)findViewById(R.id.NYRIUS_COM);
	NYRIUS_COM.setMovementMethod(LinkMovementMethod.getInstance());
	NYRIUS_COM.setTypeface(tf);
	
	TextView connectivity_Products=(TextView)findViewById(R.id.connectivity_products);
	connectivity_Products.setTypeface(tf);
	
	TextView tv_Refresh=(TextView)findViewById(R.id.tv_Refresh);
	tv_Refresh.setTypeface(tf);
	Button facebook =(Button)findViewById(R.id.facebook);
	Button twitter =(Button)findViewById(R.id.twitter);
	Button subscribe =(Button)findViewById(R.id.subscribe);
	subscribe.setTypeface(tf);
	facebook.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View arg0) {
				// Each button hands a fixed web address to whatever app handles ACTION_VIEW; if no
				// app can handle it, startActivity throws ActivityNotFoundException.
				Intent websiteIntent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse("https://www.facebook.com/ExampleBrand");
				websiteIntent.setData(uri);
				startActivity(websiteIntent);
		}
	});
	
	twitter.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View v) {
				Intent websiteIntent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse("https://twitter.com/ExampleBrand");
				websiteIntent.setData(uri);
				startActivity(websiteIntent);

		}
		
	});
	
	subscribe.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View v) {
				Intent websiteIntent = new Intent(Intent.ACTION_VIEW);
				// The form address fills the lead fields through its query string, leaving the
				// email parameter empty.
				Uri uri = Uri.parse("https://forms.netsuite.com/app/site/crm/externalleadpage.nl?compid=YOUR_COMPANY_ID&formid=148&h=YOUR_FORM_HASH&globalsubscriptionstatus=Soft%20Opt-In&currency=US%20Dollar&custentity1=retail&leadsource=Example%20Newsletter&companyname=Example%20Newsletter%20Subscription&email=&redirect_count=1&did_javascript_redirect=T");
				websiteIntent.setData(uri);
				startActivity(websiteIntent);
		}
		
	});
}

@Override
protected void onStart() {
	super.onStart();
	// onStart runs again after every restart, so the same finish listener is set each time;
	// tapping back closes this activity and returns to the one below it.
	backButton.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
				finish();
		}
	});
}
@Override
public void onDestroy() {
	super.onDestroy();
}
}
