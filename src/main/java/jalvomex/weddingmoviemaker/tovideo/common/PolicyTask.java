/*
 * An AsyncTask whose work sets a permit-all StrictMode thread policy on whichever thread runs
 * applyPolicy, then returns null.
 */
package jalvomex.weddingmoviemaker.tovideo.common;

import android.os.AsyncTask;
import android.os.StrictMode;

class PolicyTask extends AsyncTask<Void, Void, String[]>{


	 static StrictMode.ThreadPolicy threadPolicy = 
				new StrictMode.ThreadPolicy.Builder().permitAll().build();

	

	@Override
	protected String[] doInBackground(Void... params) {
		return applyPolicy(params);
        
	}

	protected String[] applyPolicy(Void... params)
	{
		StrictMode.setThreadPolicy(threadPolicy);
		
		return null;
	}	
	
	
}
