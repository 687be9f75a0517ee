/*
 * Static helpers shared across screens: keyboard and window control, view fading, vibration, array
 * lookups, date and duration formatting, toasts and dialogs, UTF-8 conversion, app sharing and
 * switchable logging. The only shared state is the static LOG flag, which gates the five log
 * wrappers, and the single mToast reference, which lets each new toast cancel the previous one.
 */
package com.lanroro.andybray.foxandhens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
	/* If the LOG flag is set to false, log message will not be printed */
	public static boolean LOG;
	/**
	 * Last toast shown by either toast helper; it is replaced on each call and touched only on the
	 * UI thread through runOnUiThread.
	 */
	private static Toast mToast;

    public static void hideSoftKeyboard(Activity activity) {
        View view=activity.getCurrentFocus();
        // With nothing focused there is no window token to pass, so the call is skipped.
        if(view!=null) {
            InputMethodManager inputMethodManager=(InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void animateView(final View view, final int toVisibility, float toAlpha, int duration) {
        // Any target other than VISIBLE counts as hiding: INVISIBLE or GONE fade to alpha 0 and
        // take that visibility only when the fade ends.
        boolean show= toVisibility == View.VISIBLE;
        if (show) {
            // Starting from transparent makes the fade-in visible. The view is then made VISIBLE
            // in both directions so that a hidden view can animate at all.
            view.setAlpha(0);
        }
        view.setVisibility(View.VISIBLE);
        view.animate()
                .setDuration(duration)
                .alpha(show ? toAlpha : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(toVisibility);
                    }
                });
    }

	public static void vibrate(Context ctx, int time) {
		Vibrator v=(Vibrator)ctx.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(time);
	}

	/**
	 * Returns the first index where s equals an entry. An absent string returns 0, so callers get
	 * the first entry as a fallback. s must not be null, because equals is called on it.
	 */
	public static int getIndexOfStringInList(String s, String[] list) {
		int i;
		for(i=0; i<list.length; i++) {
			if(s.equals(list[i])) {
				break;
			}
		}
		if(i>=list.length) {
			//not found
			i=0;
		}
		return i;
	}

	/**
	 * Same lookup for ints: 7 in {3,7} gives 1, while 9 gives 0.
	 */
	public static int getIndexOfIntInList(int s, int[] list) {
		int i;
		for(i=0; i<list.length; i++) {
			if(s==list[i]) {
				break;
			}
		}
		if(i>=list.length) {
			//not found
			i=0;
		}
		return i;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getDateTimeAsString(Date d, boolean onlyDate) {
		// A fresh formatter is built on every call, so no formatter instance is shared between
		// callers.
		final SimpleDateFormat dateFormatter = new SimpleDateFormat(
				(onlyDate ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss") ,
				Locale.getDefault());

		return dateFormatter.format(d);
	}

	@SuppressLint("SimpleDateFormat")
	public static String getDateAsString(Date d) {
		final SimpleDateFormat dateFormatter = new SimpleDateFormat(
				"dd MMM yyyy" , Locale.getDefault());

		return dateFormatter.format(d);
	}

    @SuppressLint("SimpleDateFormat")
    public static String getTimeAsString(Date d) {
        final SimpleDateFormat dateFormatter = new SimpleDateFormat(
                "HH:mm" , Locale.getDefault());

        return dateFormatter.format(d);
    }

    public static String getTimeFromMilliseconds(long milliSeconds) {
        // Example: 125000 ms gives 5 seconds and 2 minutes, formatted as 2:05. Whole hours are
        // dropped by the modulo, so 3725000 ms also shows 2:05.
        int seconds=(int)((milliSeconds/1000) % 60);
        int minutes=(int)((milliSeconds/(1000*60)) % 60);

        return String.format("%d:%02d", minutes, seconds);
    }

	@SuppressLint("SimpleDateFormat")
	public static Date getDateFromString(String dateString) {
		Date date;
		final SimpleDateFormat dateFormatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss" , Locale.getDefault());

		// Expects the yyyy-MM-dd HH:mm:ss pattern that getDateTimeAsString writes when onlyDate is
		// false. Text that does not parse yields the current date and time instead of an error.
		try {
			date=dateFormatter.parse(dateString);
		} catch (ParseException e) {
			date=new Date();
		}
		return date;
	}

	public static void keepScreenOn(Activity act, boolean status) {
		if(status) {
			act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public static void showToastShort(final Context activity, final String msg) {
		((Activity)activity).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Cancelling the previous toast keeps rapid messages from queueing up behind each
				// other.
				if(mToast!=null) {
					mToast.cancel();
				}
				mToast= Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
				mToast.show();
			}
		});
	}

	public static void showToastLong(final Context activity, final String msg) {
		((Activity)activity).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mToast!=null) {
					mToast.cancel();
				}
				mToast=Toast.makeText(activity , msg, Toast.LENGTH_LONG);
				mToast.show();
			}
		});
	}

	public static void showSimpleDialog(Activity act, String message) {
		final AlertDialog.Builder alertDialog=new AlertDialog.Builder(act , R.style.MyAlertDialog);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(android.R.string.ok, null);
		alertDialog.create().show();
	}

    public static void showSimpleDialog(Activity act, String title, String message) {
        final AlertDialog.Builder alertDialog=new AlertDialog.Builder(act , R.style.MyAlertDialog);
        alertDialog.setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null);
        alertDialog.create().show();
    }

	public static byte[] convertStringToBytes(String string) {
        return string.getBytes(Charset.forName("UTF-8"));
    }

	public static String convertBytesToString(byte[] byteArray) {
        // Null input and an unsupported charset both give an empty string rather than an
        // exception.
        if(byteArray==null) {
            return "";
        }
        try {
            return new String(byteArray, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

	public static void shareApp(Context activity) {
		String subject=activity.getString(R.string.app_name);
		// Fixed store page for this package, sent as plain text through a chooser.
		String message="https://play.google.com/store/apps/details?id=com.lanroro.andybray.foxandhens";

		final Intent intent=new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		activity.startActivity(Intent.createChooser(intent , activity.getString(R.string.share_with)));
	}

	//Log functions
	public static void i(String tag, String msg) { if(LOG) { Log.i(tag, msg); } }
	public static void e(String tag, String msg) { if(LOG) { Log.e(tag, msg); } }
	/**
	 * Each wrapper forwards only while LOG is true; as an unset static boolean, the flag starts
	 * false.
	 */
	public static void d(String tag, String msg) { if(LOG) { Log.d(tag, msg); }	}
	public static void v(String tag, String msg) { if(LOG) { Log.v(tag, msg); } }
	public static void w(String tag, String msg) { if(LOG) { Log.w(tag, msg); } }

    /**
     * Shown only while gameParams.showHowtoDialog is true. Ticking the checkbox before pressing
     * Close clears the flag and saves it; closing with the box unticked leaves the flag set and
     * saves nothing.
     */
    public static void showHowtoDialog(final Activity activity, final GameParam gameParams) {
        if(gameParams.showHowtoDialog) {
            AlertDialog.Builder builder=new AlertDialog.Builder(activity , R.style.MyAlertDialog);
            LayoutInflater inflater=activity.getLayoutInflater();
            final View dialogView=inflater.inflate(R.layout.how_to_move, null);
            builder.setView(dialogView);
            builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    gameParams.showHowtoDialog=!((CheckBox) dialogView.findViewById(R.id.checkBox)).isChecked();
                    if(!gameParams.showHowtoDialog) {
                        gameParams.save(activity);
                    }
                }
            });
            AlertDialog dialog=builder.create();
            // Outside touches cannot dismiss the dialog, so the Close button and its checkbox
            // handling are the usual way out.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }
}
