/*
 * fetchStrings calls applyPolicy directly, so the permit-all policy lands on the caller's own
 * thread, and the result is always null.
 */
package jalvomex.weddingmoviemaker.tovideo.common;

import android.annotation.TargetApi;
import android.os.StrictMode;

@TargetApi(9)
public class StrictModeHelper
{

	static StrictMode.ThreadPolicy threadPolicy = 
		new StrictMode.ThreadPolicy.Builder().permitAll().build();

	
	public String[] fetchStrings()
	{
		PolicyTask task = new PolicyTask();
		return task.applyPolicy();
	}
	
}
