package com.jalrorix.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.jalrorix.authentication.LoginActivity;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.user.User;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the activities: retry dialogs, session reset, toasts, progress and
 * alert dialogs, activity launching and bitmap scaling. Most catch every exception and only log
 * it, so a failure leaves the current screen as it was.
 */
public class Generics {
    public static final String TAG = "Generics";
    public static final String ARG_SECTION_NUMBER = "section_number";
    public static final String NOTIFICATIONS_RECEIVER = "NOTIFICATIONS_RECEIVER";



    /**
     * Gestisce cosa fare quando la connessione al server fallisce o il token non è più valido
     * @param contx il contesto da cui è chiamato il metodo
     * @param activity l'activity da cui è chiamato il metodo
     * @param status lo status ritornato dalla callback della chiamata
     * @param callback l'interfaccia per la risposta
     */

    public static <T> void ManageConnect(final Context contx, final Activity activity, int status, final WebService.WebServiceCallbackInterface callback, final Class<T> cls) {
        try {
            // Status 0 and 1 use different messages, and 401, 403 and 404 share the retry message.
            // Any other status shows nothing. Retry relaunches cls with CLEAR_TOP and no
            // transition animation.
            if (status==0) {
                new AlertDialog.Builder(contx)
                        .setMessage(contx.getString(R.string.server_ko))
                        .setPositiveButton(R.string.riprova, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Generics.StartActivity(contx, activity, cls);
                            }
                        })
                        .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Close only cancels the dialog, so the user stays on the current
                                // screen.
                                dialog.cancel();
                            }
                        })
                        .show();
            } else if (status==1) {
                new AlertDialog.Builder(contx)
                        .setMessage(contx.getString(R.string.riprova_conn))
                        .setPositiveButton(R.string.riprova, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Generics.StartActivity(contx, activity, cls);
                            }
                        })
                        .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            } else if (status==401 || status==404 || status == 403) {
                new AlertDialog.Builder(contx)
                        .setMessage(contx.getString(R.string.riprova_conn))
                        .setPositiveButton(R.string.riprova, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Generics.StartActivity(contx, activity, cls);
                            }
                        })
                        .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        } catch (Exception e) {
            Log.e(TAG, "Errore nel metodo ManageConnect (" + e.toString() + ")");
        }
    }

    /**
     * Same as the overload above, but the retry buttons for status 0 and 1 pass extras to the
     * restarted activity. Here status 0 shows the same message as status 1.
     */
    public static <T> void ManageConnect(final Context contx, final Activity activity, int status, final WebService.WebServiceCallbackInterface callback, final Class<T> cls, final Bundle extras) {
        try {
            if (status==0) {
                new AlertDialog.Builder(contx)
                        .setMessage(contx.getString(R.string.riprova_conn))
                        .setPositiveButton(R.string.riprova, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Generics.StartActivity(contx, activity, cls, extras);
                                activity.overridePendingTransition(0, 0);
                            }
                        })
                        .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            } else if (status==1) {
                new AlertDialog.Builder(contx)
                        .setMessage(contx.getString(R.string.riprova_conn))
                        .setPositiveButton(R.string.riprova, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Generics.StartActivity(contx, activity, cls, extras);
                                activity.overridePendingTransition(0, 0);
                            }
                        })
                        .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            } else if (status==401 || status==404 || status == 403) {
                new AlertDialog.Builder(contx)
                        .setMessage(contx.getString(R.string.riprova_conn))
                        .setPositiveButton(R.string.riprova, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Generics.StartActivity(contx, activity, cls);
                                activity.overridePendingTransition(0, 0);
                            }
                        })
                        .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        } catch (Exception e) {
            Log.e(TAG, "Errore nel metodo ManageConnect (" + e.toString() + ")");
        }
    }

    /**
     * Gestisce il login e logout dell'attività
     * @param contx il contesto da cui è chiamato il metodo
     * @param act l'activity da cui è chiamato il metodo
     */
    public static void GoToLogin(Context contx, Activity act) {
        // Clears every stored session value and sets the login flag to "0" before leaving, so the
        // login screen starts with no stored token or profile data.
        try {
            User.SetDataWithKeyAndEncrypt(contx, "", "");
            User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_AuthToken", "");
            User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_userId", "");
            User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Account_type", "");
            User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_isLogin", "0");
            User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Flow_Photo", "");
            User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Profile_Photo", "");
            User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Gender", "");
            User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Display_Name", "");
            User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Email", "");
            User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Status", "");
            // Opens the login screen with CLEAR_TOP. The calling activity is not finished here.
            StartActivity(contx, act, LoginActivity.class);
        } catch (Exception e) {
            Log.e(TAG, "Errore nel metodo GoToLogin (" + e.toString() + ")");
        }
    }

    /**
     * Variant for callers that only have a context. contx must actually be an Activity. Otherwise
     * the cast throws after the stored values are already cleared, and the failure is only logged.
     */
    public static void GoToLogin(Context contx) {
        try {
            User.SetDataWithKeyAndEncrypt(contx, "", "");
            User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_AuthToken", "");
            User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_userId", "");
            User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Account_type", "");
            User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_isLogin", "0");
            User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Flow_Photo", "");
            User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Profile_Photo", "");
            User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Gender", "");
            User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Display_Name", "");
            User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Email", "");
            User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Status", "");
            StartActivityLogin((Activity)contx);
        } catch (Exception e) {
            Log.e(TAG, "Errore nel metodo GoToLogin (" + e.toString() + ")");
        }
    }


    /**
     * CLEAR_TOP removes any activities above an existing login instance. Finishing the caller
     * keeps it out of the back stack.
     */
    public static void StartActivityLogin(Activity contx) {
        Intent intent = new Intent(contx, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        contx.startActivity(intent);
        contx.finish();
    }
    /**
     * Verifica se la stringa inserita è un indirizzo email valido
     * @param email l'indirizzo email da verificare
     * @return True se l'indirizzo è valido, False altrimenti
     */
    public static Boolean IsValidEmail(String email) {
        Boolean validmail= false;
        try {
            String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
            CharSequence inputStr = email;
            Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(inputStr);
            // Any exception while matching is caught and logged, and the result stays false.
            if(matcher.matches())validmail=true;
        } catch (Exception e) {
            Log.e(TAG, "Errore nel metodo IsValidEmail (" + e.toString() + ")");
        }
        return validmail;
    }


    /**
     * Visualizza un messaggio Toast
     * @param contx Il contesto della chiamata
     * @param message Il messaggio da visualizzare
     * @return L'oggetto toast
     */
    public static Toast ShowToast(Context contx, String message) {
        // Returns null if the toast could not be created. Callers passing it to HideToast then hit
        // the catch there.
        Toast toast = null;
        try {
            toast = Toast.makeText(contx, message, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            Log.e(TAG, "Errore nel metodo ShowToast (" + e.toString() + ")");
        }
        return toast;
    }

    /**
     * Nasconde un messaggio Toast
     * @param toast L'oggetto toast da nascondere
     */
    public static void HideToast(Toast toast) {
        try {
            // A null toast throws here and is only logged.
            toast.cancel();
        } catch (Exception e) {
            Log.e(TAG, "Errore nel metodo HideToast (" + e.toString() + ")");
        }
    }


    /**
     * Visualizza una finestra di progresso
     * @param contx Il contesto della chiamata
     * @param title Il titolo della finestra
     * @param message Il messaggio della finestra
     * @return L'oggetto ProgressDialog
     */
    public static ProgressDialog ShowProgressDialog(Context contx, String title, String message) {
        ProgressDialog pdialog = null;
        try {
            // Indeterminate progress dialog. Returns null on failure, which HideProgressDialog
            // accepts.
            pdialog = ProgressDialog.show(contx, title, message, true);
        } catch (Exception e) {
            Log.e(TAG, "Errore nel metodo ShowDialog (" + e.toString() + ")");
        }
        return pdialog;
    }


    /**
     * Nasconde la finestra di progresso
     * @param pdialog L'oggetto ProgressDialog
     */
    public static void HideProgressDialog(ProgressDialog pdialog) {
        try {
            if (pdialog != null) pdialog.dismiss();
        } catch (Exception e) {
            Log.e(TAG, "Errore nel metodo HideProgressDialog (" + e.toString() + ")");
        }
    }

    /**
     * Apre una finestra di dialogo con il messaggio di testo indicato
     * @param contx Il contesto della chiamata
     * @param message Il messaggio da visualizzare nella finestra di dialogo
     */
    public static void ShowAlertDialog(final Context contx, String message) {
        try {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(contx);
            // The only button is the negative one, and it just dismisses the dialog.
            builder.setMessage(message).setNegativeButton(contx.getString(R.string.close), dialogClickListener).show();
        } catch (Exception e) {
            Log.e(TAG, "Errore nel metodo ShowAlertDialog (" + e.toString() + ")");
        }
    }

    public static <T> void ShowAlertDialogActivity(final Context contx, String message, final Class<T> cls) {
        try {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Pressing close launches cls with CLEAR_TOP and no extras, instead of only
                    // dismissing.
                    StartActivity(contx, cls);
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(contx);
            builder.setMessage(message)
                    .setNegativeButton(contx.getString(R.string.close), dialogClickListener)
                    .show();
        } catch (Exception e) {
            Log.e(TAG, "Errore nel metodo ShowAlertDialog (" + e.toString() + ")");
        }
    }

    /**
     * Chiude l'applicazione
     * @param contx Il contesto della chiamata
     */
    public static <T> void CloseAppDialog(final Context contx, final T act) {
        // act is generic and cast to Activity only after the user confirms. If it is not an
        // Activity, the finish is skipped silently.
        try {
            new AlertDialog.Builder(contx)
                    .setTitle(contx.getString(R.string.socialmatic))
                    .setMessage(contx.getString(R.string.are_you_sure))
                    .setPositiveButton(contx.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            // Brings up the home screen in a new, cleared task. Only act is
                            // finished, and the rest of the app is not stopped here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            contx.startActivity(intent);
                            try {
                                ((Activity)act).finish();
                            } catch (Exception e2) {

                            }
                        }
                    })
                    .setNegativeButton(contx.getString(R.string.no), null)
                    .show();
        } catch (Exception e) {
            Log.e(TAG, "Errore nel metodo CloseAppDialog (" + e.toString() + ")");
        }
    }

    /**
     * All StartActivity overloads add CLEAR_TOP, so an existing instance of cls in the task comes
     * forward and the activities above it are removed. Overloads taking an Activity also suppress
     * the transition animation.
     */
    public static <T> void StartActivity(Context contx, Activity activity, Class<T> cls) {
        try {
            Log.d(TAG, "StartActivity");
            Intent intentActivity = new Intent(contx, cls);
            intentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contx.startActivity(intentActivity);
            activity.overridePendingTransition(0, 0);
        } catch (Exception e) {
            Log.e(TAG, "Errore nel metodo StartActivity (" + e.toString() + ")");
        }
    }

    public static <T> void StartActivity(Context contx, Activity activity, Class<T> cls, Bundle extras) {
        try {
            Log.d(TAG, "StartActivity");
            Intent intentActivity = new Intent(contx, cls);
            intentActivity.putExtras(extras);
            intentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contx.startActivity(intentActivity);
            activity.overridePendingTransition(0, 0);
        } catch (Exception e) {
            Log.e(TAG, "Errore nel metodo StartActivity (" + e.toString() + ")");
        }
    }

    /**
     * Variants without an Activity cannot override the transition, so the default animation plays.
     */
    public static <T> void StartActivity(Context contx, Class<T> cls) {
        try {
            Log.d(TAG, "StartActivity");
            Intent intentActivity = new Intent(contx, cls);
            intentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
            contx.startActivity(intentActivity);
        } catch (Exception e) {
            Log.e(TAG, "Errore nel metodo StartActivity (" + e.toString() + ")");
        }
    }

    public static <T> void StartActivity(Context contx, Class<T> cls, Bundle extras) {
        try {
            Log.d(TAG, "StartActivity");
            Intent intentActivity = new Intent(contx, cls);
            intentActivity.putExtras(extras);
            intentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
            contx.startActivity(intentActivity);
        } catch (Exception e) {
            Log.e(TAG, "Errore nel metodo StartActivity (" + e.toString() + ")");
        }
    }

    /**
     * Avvia una nuova activity gestendo l'animazione di transizione
     * @param contx Il context della Activity corrente
     * @param act Il contesto in cui è stato chiamato il metodo
     * @param cls La Activity da avviare
     */
    public static <T> void StartActivityTransition(Context contx, Activity act, Class<T> cls, int in, int out) {
        // Unlike StartActivity, no CLEAR_TOP is added. in and out are animation resource ids, with
        // 0 meaning no animation.
        try {
            Log.d(TAG, "StartActivityTransition");
            Intent intentActivity = new Intent(contx, cls);
            contx.startActivity(intentActivity);
            act.overridePendingTransition(in, out);
        } catch (Exception e) {
            Log.e(TAG, "Errore nel metodo StartActivity (" + e.toString() + ")");
        }
    }

    /**
     * Same behaviour as the method above, with the parameters in a different order.
     */
    public static <T> void StartActivityTransition(Activity act, Context contx, int in, int out, Class<T> cls) {
        try {
            Log.d(TAG, "StartActivityTransition");
            Intent intentActivity = new Intent(contx, cls);
            contx.startActivity(intentActivity);
            act.overridePendingTransition(in, out);
        } catch (Exception e) {
            Log.e(TAG, "Errore nel metodo StartActivity (" + e.toString() + ")");
        }
    }

    /**
     * Fixa l'orientamento di un'immagine all'interno di un Bitmap
     * @param bitmap Il bitmap da fixare
     * @param gradi I gradi di rotazione dell'immagine
     * @return Il bitmap ruotato, o quello ricevuto se non va ruotato
     */
    public static Bitmap FixOrientation(Bitmap bitmap, int gradi) {
        try {
            // Ruota solo le immagini più larghe che alte
            if (bitmap.getWidth() > bitmap.getHeight())
            {
                Matrix matrix = new Matrix();
                matrix.postRotate(gradi);

                // Filtering is enabled for the rotated copy, so edges are smoothed.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            }
        } catch(Exception e) {
            Log.e(TAG, "Errore nel metodo FixOrientation (" + e.toString() + ")");
        }
        return bitmap;
    }

    /**
     * Ridimensiona un bitmap basandosi sulla densità dei pixel del dispositivo in cui gira l'app
     * @param bm Il bitmap da ridimensionare
     * @param newHeight L'altezza che dovrà raggiungere il bitmap
     * @param newWidth La larghezza che dovrà raggiungere il bitmap
     * @param density La densità in px del dispositivo con cui calcolare il ridimensionamento
     * @return Il bitmap ridimensionato
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth, float density) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        // Targets are scaled by density / 3, so a density of 3 keeps them as given. Example:
        // newWidth 300 at density 2 becomes 200, and a 400-pixel-wide bitmap then scales by 0.5.
        // Results are truncated to int.
        newWidth = (int)(newWidth * density / 3);
        newHeight = (int)(newHeight * density / 3);

        // Width and height scale independently, so the aspect ratio is not preserved.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    /**
     * Calcola le dimensioni scalate in base alla densità dei pixel del dispositivo
     * @param size L'array in cui vengono scritte larghezza e altezza calcolate
     * @param width La larghezza da scalare
     * @param height L'altezza da scalare
     * @param density La densità in px del dispositivo con cui calcolare il ridimensionamento
     */
    public static void getSizeResized(int [] size, int width, int height, float density) {
        // Unlike getResizedBitmap, there is no division by 3. Example: width 100 at density 2.5
        // gives 250. Fractions are truncated, and size needs at least two elements.
        size[0] = (int)(width * density);
        size[1] = (int)(height * density);
    }

    /**
     * Mostra un messaggio con un pulsante di chiusura
     * @param activity La Activity corrente
     * @param message Il messaggio da visualizzare
     * @param cls Non utilizzato
     */
    public static <T> void UpgradeDone(final Activity activity, String message, final Class<T> cls) {
        try {
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                        // The handler is empty. The dialog button closes the dialog by itself.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } catch (Exception e) {
            Log.e(TAG, "Errore nel metodo UpgradeDone (" + e.toString() + ")");
        }
    }
}
