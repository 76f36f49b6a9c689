/*
 * Shows a static about screen that uses its own toolbar as the action bar. The toolbar's up arrow
 * returns to the parent activity, and other menu items go to the default handling.
 */
package de.eldelio.lis.speech2list;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class LineasAbout extends ActionBarActivity {



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lineas_about);
				
		Toolbar toolbar = (Toolbar)findViewById(R.id.about_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation goes to the parent activity declared for this one in the manifest
			// instead of only finishing this screen.
			NavUtils.navigateUpFromSameTask(this);
			handled = true;
			break;			
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}		
		return handled;
	}
}
