/*
 * Shows a one-off tip dialog whose header and body are picked by the integer tip type in the
 * launching intent. onCreate sets the layout and window, fills both strings in a switch and writes
 * them into the dialog title and body views; an absent or unknown type leaves both empty.
 */
package com.telteno.ms.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.telteno.ms.tracking.TrackableActivity;

import java.util.List;

public class QuickTipsActivity extends TrackableActivity {
	
	/**
	 * Intent extra keys read by onCreate: the tip type as an int and, for upgrade tips, a list of
	 * string resource ids.
	 */
	public class QuickTipsIntentExtendedDataName {
		public static final String TIP_TYPE = "com.telteno.fsms.QuickTipsType";
		public static final String SUBSCRIPTION_TYPES = "com.telteno.fsms.QuickTipsSubscriptionTypes";
	}
	
	/**
	 * Values of the TIP_TYPE extra that onCreate switches on.
	 */
	public class QuickTipsType {
		public static final int USE_SCANNER = 0;
		public static final int UPDATE_VIRUS_DEFINITIONS = 1;
		public static final int SUBSCRIPTION_UPGRADE_NEEDED = 3;
		public static final int FIRST_WIZARD_COMPLETED = 4;
		public static final int SECOND_WIZARD_COMPLETED = 6;
		public static final int ALL_WIZARDS_COMPLETED = 7;
	}
	
	/**
	 * Holds the tip type read from the intent, -1 when the extra is absent.
	 */
	private int tipType = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_quick_tips);
		
		UiHelper.setupWindow(this);
		
		int tip = getIntent().getIntExtra(QuickTipsIntentExtendedDataName.TIP_TYPE, -1);
		
		String header = "";
		String body = "";
		
		tipType = tip;
		
		switch (tip) {
			case QuickTipsType.USE_SCANNER: {
				
				header = getString(R.string.scanner_fragment_title);
				body = getString(R.string.quicktips_use_scanner_body, header);
				
				break;
			}
			case QuickTipsType.UPDATE_VIRUS_DEFINITIONS: {
				
				header = getString(R.string.update_virus_definitions_header);
				body = getString(R.string.update_virus_definitions_body);
				
				break;
			}
			case QuickTipsType.SUBSCRIPTION_UPGRADE_NEEDED: {
				header = getString(R.string.upgrade_is_recommended);
				body = getString(R.string.quicktips_upgrade_recommended_body);
				
				// Each entry is a string resource id whose text is appended after three line
				// breaks, so two upgrade features produce the base body followed by two separated
				// paragraphs.
				List<Integer> features = getIntent().getIntegerArrayListExtra(QuickTipsIntentExtendedDataName.SUBSCRIPTION_TYPES);
				
				for (int feature : features) {
					body += "\n\n\n" + getString(feature);
				}
				
				break;
			}
			case QuickTipsType.FIRST_WIZARD_COMPLETED: {
				
				header = getString(R.string.wizard_title);
				body = getString(R.string.quicktips_first_wizard_body, header, "Safeguard Navigator");
				
				break;
			}
			case QuickTipsType.SECOND_WIZARD_COMPLETED: {
				
				header = getString(R.string.browserprotectwizard_title);
				body = getString(R.string.quicktips_second_wizard_body);
				
				break;
			}
			case QuickTipsType.ALL_WIZARDS_COMPLETED: {
				
				header = "Finder";
				body = getString(R.string.quicktips_all_wizards_completed_body, header, "Safeguard Mobile");
				
				break;
			}
		}
		
		TextView headerUiElement = (TextView) findViewById(R.id.dialog_title);
		headerUiElement.setText(header);
		
		TextView bodyUiElement = (TextView) findViewById(R.id.dialog_body);
		bodyUiElement.setText(body);
	}
}
