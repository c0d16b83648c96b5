/*
 * Asks the user for the missing runtime permissions of one category, whose ordinal comes from the
 * launching intent, and finishes with RESULT_OK as soon as none are missing. A currentState value
 * steers the flow: a fresh resume requests permissions, while the system result or a return from
 * settings calls refreshState(false), which shows either a list of permission groups or a prompt
 * to open the app settings. The action button retries the request from the list state or opens the
 * settings page from the prompt state.
 */
package com.telteno.ms.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteno.ms.engine.RuntimePermissionCategory;
import com.telteno.ms.tracking.TrackableActivity;

import java.util.Map;

import app.blockpage.PermissionHelper;

	public class RuntimePermissionsActivity extends TrackableActivity implements View.OnClickListener {
		/**
		 * The non-idle states double as request codes: 111 for the permission request and 113 for
		 * the settings activity.
		 */
		private final int stateIdle = 0;
		private final int stateRequestingPermissions = 111;
		private final int stateShowingList = 112;
		private final int stateSettingsRedirect = 113;
		private View loadingView;
		private View permissionListView;
		private Button actionButton;
		private RuntimePermissionCategory category;
	    /**
	     * Stays idle only until the first request; onResume refreshes only in that state.
	     */
	    private int currentState = stateIdle;

		@Override
		public void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			loadCategoryFromIntent();
			UiHelper.setupWindow(this);
			setContentView(R.layout.activity_runtime_permissions);
			loadingView = findViewById(R.id.loading_state_view);
			permissionListView = findViewById(R.id.permissions_state_view);
			actionButton = (Button)findViewById(R.id.action_button);
			actionButton.setOnClickListener(this);
		}

	    @Override
	    public void onResume() {
		    super.onResume();
		    // Re-read on every resume so a grant made outside this screen finishes the activity
		    // right away.
		    loadCategoryFromIntent();
		    if (currentState == stateIdle) {
			    // onResume is also executed after the onActivityResult
			    // and we only want the refresh on a fresh resume
			    refreshState(true);
		    }
	    }

	    private void loadCategoryFromIntent() {
		    // The extra is an index into RuntimePermissionCategory.values(); when absent, the
		    // first category is used.
		    int categoryIndex = getIntent().getIntExtra("permission_query_category", 0);
		    category = RuntimePermissionCategory.values()[categoryIndex];

		    if (category.hasAllPermissions(this)) {
			    setResult(Activity.RESULT_OK);
			    finish();
			    return;
		    }
	    }

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			// Only results for this activity's own request code are handled here.
			if (requestCode != stateRequestingPermissions) {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				return;
			}

			refreshState(false);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Reached on return from the settings page; every request code leads to the same
            // re-check without asking again.
            refreshState(false);
	    }

		@Override
		public void onClick(View source) {
			if (source.getId() != actionButton.getId()) {
				return;
			}

			// In any other state the button does nothing.
			if (currentState == stateShowingList) {
				refreshState(true);
			} else if (currentState == stateSettingsRedirect) {
				// open the app's details page in the system settings
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	            intent.setData(Uri.fromParts("package", getPackageName(), null));
				startActivityForResult(intent, stateSettingsRedirect);	
			}
		}

		/**
		 * currentState is changed only when a request is actually made; with nothing missing the
		 * activity finishes with RESULT_OK instead.
		 */
		private void requestMissingPermissions() {
			String[] permissions = category.getMissingPermissions(this);
			if (permissions.length > 0) {
				PermissionHelper.requestPermissions(this, permissions, stateRequestingPermissions);
		        currentState = stateRequestingPermissions; 
			}
			else {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}

		private void refreshState(boolean requestPermissions) {
			if (requestPermissions) {
				showPermissionRequest();
				return;
			}
			else if (category.isPermanentlyDenied(this)) {
				showSettingsPrompt();
				return;
			}

			Map<String, PermissionGroupInfo> groups = category.getPermissionGroups(this);
			
	        // An empty group map is treated as success.
	        if (groups.size() == 0) {
			    setResult(Activity.RESULT_OK);
			    finish();
	            return;
	        }

			showPermissionList(groups);
		}

		private void showPermissionRequest() {
	        currentState = stateRequestingPermissions;
			permissionListView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			findViewById(R.id.loading_state_spinner);
			UiHelper.prepareLoading();
			findViewById(R.id.message).setVisibility(View.GONE);
			requestMissingPermissions();
		}
		
		private void showPermissionList(Map<String, PermissionGroupInfo> groups) {
            currentState = stateShowingList;
			permissionListView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			findViewById(R.id.list_state_description).setVisibility(View.VISIBLE);
			findViewById(R.id.settings_state_description).setVisibility(View.GONE);
			
			LinearLayout container = (LinearLayout)findViewById(R.id.permissions_list);
			// Rows are rebuilt from scratch on each call, so repeated refreshes do not stack
			// duplicates.
			container.removeAllViews();
			LayoutInflater inflater = getLayoutInflater();
			PackageManager pm = getPackageManager();
			
			for(final String permissionGroup : groups.keySet()) {
				PermissionGroupInfo info = groups.get(permissionGroup);
				View listItem = inflater.inflate(R.layout.diagnostics_info_item, null);
				TextView labelTextView = (TextView) listItem.findViewById(R.id.description_text);

				ImageView iconView = (ImageView) listItem.findViewById(R.id.icon);
				Drawable icon = info.loadIcon(pm);
				// A multiply of 0 replaces the icon's colors with the single add color, giving all
				// group icons one flat tint.
				icon.setColorFilter(new LightingColorFilter(0, -11053226));
				iconView.setImageDrawable(icon);

				labelTextView.setText(RuntimePermissionCategory.getLabel(this, permissionGroup));

				container.addView(listItem);
			}
			
			TextView titleText = (TextView)findViewById(R.id.permission_list_title);
			titleText.setText(getString(R.string.runtime_permissions_list_title, "Safeguard Mobile"));
			actionButton.setText(R.string.enable);
		}
		
		private void showSettingsPrompt() {
	        currentState = stateSettingsRedirect;
			permissionListView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			findViewById(R.id.list_state_description).setVisibility(View.GONE);
			TextView message = (TextView)findViewById(R.id.settings_state_description);
			message.setVisibility(View.VISIBLE);
			message.setText(getString(R.string.runtime_permissions_settings_prompt, "Safeguard Mobile", "Safeguard Mobile"));
			actionButton.setText(R.string.open_settings);
		}
	}
