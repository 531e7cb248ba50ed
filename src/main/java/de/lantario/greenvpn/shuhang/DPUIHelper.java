/*
 * Builds the app's modal dialogs with the AnyLayer library for a DPMainActivity: two loading
 * spinners, a phone-number prompt, a disconnect confirmation, a session report and a blocking
 * notice. Every dialog uses the same zoom-in and zoom-out animation and ignores outside touches
 * and the back key, so only its own buttons or code close it. The show methods store the dialog
 * and its spinner animator in fields that the matching hide or result methods use later. So
 * showLoading must come before hideLoading, showInputPhone before sendPhoneSuccess, and
 * showOpenLoading before hideOpenLoading. The phone prompt posts the number on a background thread
 * and reports back only through the activity's handler.
 */
package de.lantario.greenvpn.shuhang;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.lantario.greenvpn.R;

import org.json.JSONObject;

import java.util.Locale;

import per.goweii.anylayer.AnimatorHelper;
import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.DialogLayer;
import per.goweii.anylayer.Layer;

public class DPUIHelper {
    /**
     * Dialog references are kept after showing so that later calls can dismiss the same instance.
     * Each new show call replaces the stored reference.
     */
    private DialogLayer layerLoading;
    private DialogLayer layerPhone;
    private DialogLayer layerOpenLoading;
    /**
     * Spinner animators are created inside the bind callbacks. They repeat almost without end, so
     * they are cancelled explicitly when their dialog closes.
     */
    private ObjectAnimator loadingRotation;
    private ObjectAnimator openLoadingRotation;
    private DPMainActivity baseActivity;

    /**
     * The activity hosts the dialogs and is also used for toasts, shared preferences, handler
     * messages and the disconnect and ad callbacks.
     */
    public DPUIHelper(DPMainActivity ba) {
        baseActivity = ba;
    }

    /**
     * Shows a spinner dialog that cannot be cancelled. The rotation starts when the layer binds
     * its view, not when this method returns.
     */
    public void showLoading() {
        (layerLoading = (DialogLayer) AnyLayer.dialog(baseActivity).contentView(R.layout.sh_common_loading)
                .backgroundColorInt(Color.parseColor("#B5000000"))
                .gravity(Gravity.CENTER)
                .contentAnimator(new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View target) {
                        return AnimatorHelper.createZoomInAnim(target);
                    }

                    @Override
                    public Animator createOutAnimator(View target) {
                        return AnimatorHelper.createZoomOutAnim(target);
                    }
                })
                .cancelableOnTouchOutside(false)
                .cancelableOnClickKeyBack(false)
                .bindData(new Layer.DataBinder() {
                    // Runs once the layer has inflated its content, so the views from
                    // sh_common_loading can be looked up here.
                    @Override
                    public void bindData(Layer layer) {
                        ImageView image = layer.getView(R.id.sh_common_loading_image);

                        // One full turn per second with a linear interpolator gives a constant
                        // speed. The very large repeat count keeps it turning for as long as the
                        // dialog is shown.
                        ObjectAnimator rotation = ObjectAnimator
                                .ofFloat(image, "rotation", 0, 360);

                        rotation.setInterpolator(new LinearInterpolator());
                        rotation.setDuration(1000);
                        rotation.setRepeatCount(100000000);
                        rotation.start();
                        // Stored so that hideLoading can stop the animator. Otherwise it would
                        // keep running after the dialog is dismissed.
                        loadingRotation = rotation;
                    }
                }))
                .show();
    }

    /**
     * Stops the spinner and dismisses the loading dialog, with or without the zoom-out animation.
     * A call made before any showLoading does nothing.
     */
    public void hideLoading(boolean anim) {
        if(layerLoading != null) {
            loadingRotation.cancel();
            layerLoading.dismiss(anim);
        }
    }

    /**
     * Checks whether the language code of the current configuration ends with "zh". For example,
     * "zh" gives true and "en" gives false.
     */
    public static boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows a notice that cannot be dismissed. Its only button finishes the given activity, so the
     * only way past it is to leave that screen.
     */
    public static void showZhStop(final Activity activity) {
        AnyLayer.dialog(activity).contentView(R.layout.sh_notice)
                .backgroundColorInt(Color.parseColor("#B7000000"))
                .gravity(Gravity.CENTER)
                .contentAnimator(new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View target) {
                        return AnimatorHelper.createZoomInAnim(target);
                    }

                    @Override
                    public Animator createOutAnimator(View target) {
                        return AnimatorHelper.createZoomOutAnim(target);
                    }
                })
                .cancelableOnTouchOutside(false)
                .cancelableOnClickKeyBack(false)
                .bindData(new Layer.DataBinder() {
                    @Override
                    public void bindData(Layer layer) {
                        Button button = layer.getView(R.id.sh_notice_button);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.finish();
                            }
                        });
                    }
                })
                .show();
    }

    public void showAllServer() {

    }

    /**
     * Splits a second count into hours, minutes and seconds and writes it as HH:MM:SS into
     * DPTool.nowTextViewTime. For example, 3725 gives 1 hour with 125 left, then 2 minutes with 5
     * left, so "01:02:05". Hours above 99 print with more digits. It sets view text, so it has to
     * run on the UI thread.
     */
    public static void showTimeString(int serverIndex, int timeInSecond) {
        long hour = timeInSecond / 3600;
        timeInSecond = (int) (timeInSecond - hour * 3600);

        long minute = timeInSecond / 60;
        timeInSecond = (int) (timeInSecond - minute * 60);

        long second = timeInSecond;

        // Values up to 9 get a leading zero, so each field is at least two digits wide.
        String hourS = hour <= 9 ? "0" : "";
        hourS += hour + ":";

        String minuteS = minute <= 9 ? "0" : "";
        minuteS += minute + ":";

        String secondS = second <= 9 ? "0" : "";
        secondS += second;

        String show = hourS + minuteS + secondS;

        DPTool.nowTextViewTime.setText(show);
    }

    /**
     * Shows the phone prompt. Its button hands the field's text to sendPhone, and the dialog stays
     * open until sendPhoneSuccess dismisses it.
     */
    public void showInputPhone() {
        (layerPhone = (DialogLayer) AnyLayer.dialog(baseActivity).contentView(R.layout.sh_input_phone)
                .backgroundColorInt(Color.parseColor("#9E000000"))
                .gravity(Gravity.CENTER)
                .contentAnimator(new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View target) {
                        return AnimatorHelper.createZoomInAnim(target);
                    }

                    @Override
                    public Animator createOutAnimator(View target) {
                        return AnimatorHelper.createZoomOutAnim(target);
                    }
                })
                .cancelableOnTouchOutside(false)
                .cancelableOnClickKeyBack(false)
                .bindData(new Layer.DataBinder() {
                    @Override
                    public void bindData(Layer layer) {
                        final EditText editText = layer.getView(R.id.sh_input_phone_edittext);

                        Button button = layer.getView(R.id.sh_input_phone_button);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The text is read at click time, so whatever the user typed last
                                // is what gets sent.
                                String s = editText.getText().toString();
                                sendPhone(s);
                            }
                        });
                    }
                }))
                .show();
    }

    /**
     * An empty entry is rejected with a toast and nothing is sent. Otherwise the spinner is shown
     * and user_id plus the encoded phone are posted to the API.
     */
    private void sendPhone(final String phone) {
        if(phone == null || phone.length() == 0) {
            Toast.makeText(baseActivity, "Please input phone", Toast.LENGTH_SHORT).show();
            return;
        }

        showLoading();

        // Network work runs on a new thread. Its only way back to the UI is a handler message, so
        // no views are touched inside this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = DPTool.getApiHost() + "/v5/get_phone_number";

                    String param = "user_id=" + DPTool.getUserId(baseActivity) + "&phone=" + DPTool.encode(phone);

                    String result = DPHttp.post(url, param);

                    // Only an error_code of 0 counts as success. An empty response, a nonzero
                    // code, a missing or non-numeric field (getInt throws) or any other exception
                    // all send the same failed message.
                    if(result.length() > 0) {
                        JSONObject json = new JSONObject(result);
                        int code = json.getInt("error_code");
                        if(code == 0) {
                            baseActivity.handler.sendEmptyMessage(DPHandlerActivity.Handler_Type_SendPhone_Success);
                        }
                        else {
                            baseActivity.handler.sendEmptyMessage(DPHandlerActivity.Handler_Type_SendPhone_Failed);
                        }
                    }
                    else {
                        baseActivity.handler.sendEmptyMessage(DPHandlerActivity.Handler_Type_SendPhone_Failed);
                    }
                }
                catch (Exception e) {
                    baseActivity.handler.sendEmptyMessage(DPHandlerActivity.Handler_Type_SendPhone_Failed);
                }
            }
        }).start();
    }

    /**
     * Closes the spinner and stores has_send_phone in the shared preferences with a synchronous
     * commit. It then closes the phone dialog, so showInputPhone must have set layerPhone first.
     */
    public void sendPhoneSuccess() {
        hideLoading(true);
        SharedPreferences pre = baseActivity.getSharedPreferences(DPTool.SharedName, Context.MODE_PRIVATE);
        pre.edit().putBoolean("has_send_phone", true).commit();
        layerPhone.dismiss(true);
    }

    /**
     * Closes only the spinner and leaves the phone dialog open, so the user can edit the number
     * and try again.
     */
    public void sendPhoneFailed() {
        hideLoading(true);
        Toast.makeText(baseActivity, "Network Error", Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks the user to confirm disconnecting. Cancel only closes the dialog. Confirm closes it and
     * then calls dealStopConnect(true) on the activity.
     */
    public void showStopConnect() {
        AnyLayer.dialog(baseActivity)
                .contentView(R.layout.sh_disconnect_pop)
                .backgroundColorInt(Color.parseColor("#D0979797"))
                .gravity(Gravity.CENTER)
                .contentAnimator(new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View target) {
                        return AnimatorHelper.createZoomInAnim(target);
                    }

                    @Override
                    public Animator createOutAnimator(View target) {
                        return AnimatorHelper.createZoomOutAnim(target);
                    }
                })
                .cancelableOnTouchOutside(false)
                .cancelableOnClickKeyBack(false)
                .bindData(new Layer.DataBinder() {
                    @Override
                    public void bindData(final Layer layer) {
                        Button bCancel = layer.getView(R.id.sh_disconnect_pop_cancel);
                        bCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                layer.dismiss(true);
                            }
                        });

                        Button bConfirm = layer.getView(R.id.sh_disconnect_pop_confirm);
                        bConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                layer.dismiss(true);
                                baseActivity.dealStopConnect(true);
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Shows a session summary: the server IP, the duration and the upload and download amounts,
     * all formatted by DPTool. Its button closes the dialog first and then calls
     * showStopConnectAd.
     */
    public void showReport(final String serverIp, final int time, final long flow_up, final long flow_down) {
        AnyLayer.dialog(baseActivity).contentView(R.layout.sh_report)
                .backgroundColorInt(Color.parseColor("#B5000000"))
                .gravity(Gravity.CENTER)
                .contentAnimator(new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View target) {
                        return AnimatorHelper.createZoomInAnim(target);
                    }

                    @Override
                    public Animator createOutAnimator(View target) {
                        return AnimatorHelper.createZoomOutAnim(target);
                    }
                })
                .cancelableOnTouchOutside(false)
                .cancelableOnClickKeyBack(false)
                .bindData(new Layer.DataBinder() {
                    @Override
                    public void bindData(final Layer layer) {
                        TextView textViewIp = layer.getView(R.id.sh_report_text_ip);
                        textViewIp.setText(serverIp);

                        TextView textViewTime = layer.getView(R.id.sh_report_text_time);
                        textViewTime.setText(DPTool.getFormatTimeString(time));

                        TextView textViewFlowUp = layer.getView(R.id.sh_report_text_flow_up);
                        textViewFlowUp.setText(DPTool.getFormatFlowString(flow_up));

                        TextView textViewFlowDown = layer.getView(R.id.sh_report_text_flow_down);
                        textViewFlowDown.setText(DPTool.getFormatFlowString(flow_down));

                        Button button = layer.getView(R.id.sh_report_button);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                layer.dismiss(true);
                                baseActivity.showStopConnectAd();
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Uses the same spinner setup as showLoading, but with its own layout and fields. The animator
     * is stopped by a dismiss listener rather than by the hide method.
     */
    public void showOpenLoading() {
        (layerOpenLoading = (DialogLayer) AnyLayer.dialog(baseActivity).contentView(R.layout.sh_open_loading)
                .backgroundColorInt(Color.parseColor("#B5000000"))
                .gravity(Gravity.CENTER)
                .contentAnimator(new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View target) {
                        return AnimatorHelper.createZoomInAnim(target);
                    }

                    @Override
                    public Animator createOutAnimator(View target) {
                        return AnimatorHelper.createZoomOutAnim(target);
                    }
                })
                .cancelableOnTouchOutside(false)
                .cancelableOnClickKeyBack(false)
                .bindData(new Layer.DataBinder() {
                    @Override
                    public void bindData(Layer layer) {
                        ImageView image = layer.getView(R.id.sh_open_loading_image);

                        ObjectAnimator rotation = ObjectAnimator
                                .ofFloat(image, "rotation", 0, 360);

                        rotation.setInterpolator(new LinearInterpolator());
                        rotation.setDuration(1000);
                        rotation.setRepeatCount(100000000);
                        rotation.start();
                        openLoadingRotation = rotation;
                    }
                })
                .onDismissListener(new Layer.OnDismissListener() {
                    @Override
                    public void onDismissed(Layer layer) {
                        ImageView image = layer.getView(R.id.sh_open_loading_image);
                        image.clearAnimation();
                    }

                    // Cancelling the rotation as soon as dismissal starts stops it before the
                    // zoom-out plays. onDismissed then clears any view animation left on the
                    // image.
                    @Override
                    public void onDismissing(Layer layer) {
                        openLoadingRotation.cancel();
                    }
                }))
                .show();
    }

    /**
     * showOpenLoading must have run first to set layerOpenLoading. The dismiss listener registered
     * there stops the spinner.
     */
    public void hideOpenLoading() {
        layerOpenLoading.dismiss(true);
    }
}
