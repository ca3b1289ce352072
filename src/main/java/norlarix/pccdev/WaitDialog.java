/*
 * Shows a non-cancelable spinner progress dialog from its own daemon thread, which runs a Looper.
 * start() must run before stop(), which dismisses the dialog, waits 100 ms, then quits that
 * Looper.
 */
package norlarix.pccdev;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

public class WaitDialog extends Thread
  {
    Context mContext;
    ProgressDialog pd;
    Looper mLoop;

    WaitDialog(Context c)
    { mContext = c;
      setDaemon(true);
    }

    public void run()
    {
  	Looper.prepare();
  	pd = new ProgressDialog(mContext);
  	pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage("데이타 수신중...");
	pd.setCancelable(false);
	pd.show();
	mLoop = Looper.myLooper();
	Looper.loop();
    }

    static void stop(WaitDialog wd)
    { wd.pd.dismiss();
      try { Thread.sleep(100); }
      catch (InterruptedException e) { }
      wd.mLoop.quit();
    }
  }
