/*
 * Lets the user pick and tune audio effects on a MediaPlayer through popups: a chooser opens
 * either an equalizer popup (pitch, left/right gain, five EQ bands) or a reverb list. Each control
 * change updates the instance fields and at once pushes its whole group to the player through the
 * static apply methods, which do nothing when the player is null. Values are read from the default
 * SharedPreferences when a sub-popup opens and written back under the same keys when it is
 * dismissed. Reverb needs impulse WAV files, which applyReverb copies from assets into internal
 * storage through copyAssetFile on demand.
 */
package com.galratix.SpeedChangeMusicPlayer.galratixMediaPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import popup.PopupHelper;
import app.util.AppUtils;

import com.galratix.SpeedChangeMusicPlayer.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ReverbEffectPopup {

    /**
     * Static, so shared by all instances. It is set true in showEffectChooser and false only when
     * that chooser popup is dismissed; the equalizer and reverb popups never change it.
     */
    static private boolean popupShowing = false;

    private Activity activity;
    private MediaPlayer mediaPlayer;

    /**
     * Reverb choice as saved in preferences. loadPreferences replaces these starting values before
     * either popup is built, and "-1", -1, -1 is the no-reverb choice used both by list position 0
     * and by the preference defaults.
     */
    private String wavName = "";
    private int lenReverb = -1;
    private double volumeScale = -1;

    /**
     * Current effect values in display units (semitones or dB), not seek-bar indices. They are
     * what gets saved under the matching preference key, and the bars and step buttons keep them
     * within pitch -12..12, left/right -70..10 and bands -15..10.
     */
    int pitchSemitones = 0;
    /**
     * Left and right are always sent as a pair, so a change to either calls applyLeftRightVolume
     * with both current values.
     */
    public int volumeLeft = 0;
    public int volumeRight = 0;
    int eqBand60Hz = 0;
    int eqBand230Hz = 0;
    int eqBand910Hz = 0;
    int eqBand3600Hz = 0;
    int eqBand14000Hz = 0;

    /**
     * Only keeps the two references; nothing is read from preferences until a popup opens.
     */
    public ReverbEffectPopup(Activity activity, MediaPlayer mediaPlayer){
        this.activity = activity;
        this.mediaPlayer = mediaPlayer;
    }

    /**
     * Empty hook that runs after savePreferences when the equalizer or reverb popup is dismissed;
     * a subclass can override it to react to the newly saved values.
     */
    public void onPopupDismissed() {}

    /**
     * Works in three steps: make sure the folder exists, copy the impulse file from assets if it
     * is missing, then configure the player. The copy runs before the null-player check, so a call
     * with a null player still stages the file for later. If the file is still absent afterwards
     * (a failed copy, or wavName "-1" so no copy was tried), the player receives "-1", -1, -1
     * instead of a path.
     */
    static public void applyReverb(Activity activity, MediaPlayer mediaPlayer, String wavName, int lenReverb, double volumeScale){
        String dirWavForReverb = AppUtils.getInternalFilesPath() + "WavForReverb";
        File dirWavForReverbFile = new File(dirWavForReverb);
        // mkdirs also creates missing parent folders; its result is not checked, so a failure only
        // shows up later as a missing WAV file.
        if(!dirWavForReverbFile.exists()){dirWavForReverbFile.mkdirs();}

        //copy the impulse response wave file out of the assets if it is missing.
        String saveWavFile = dirWavForReverb + "/" + wavName;

        File outputWavFile = new File(saveWavFile);
        // "-1" names no asset, so no copy is attempted for the no-reverb choice.
        if(!outputWavFile.exists() && wavName.equals("-1")==false){
            copyAssetFile(activity, wavName, saveWavFile);
        }

        if(mediaPlayer==null){return;}

        // Existence is checked again after the copy attempt, because copyAssetFile reports errors
        // only by printing them and never throws.
        if(outputWavFile.exists()) {
            mediaPlayer.setReverbImpulsePathAndLenreverb(saveWavFile, lenReverb, volumeScale);
        }else {
            mediaPlayer.setReverbImpulsePathAndLenreverb("-1", -1, -1);
        }
    }

    /**
     * Pushes all eight field values into their seek bars and labels. A bar index is the value
     * minus that bar's minimum, so the offsets 12, 70 and 15 must match the minimums given to
     * setupSeekBar (-12, -70, -15); for example, volumeLeft -5 becomes index 65. It only updates
     * views, so callers apply values to the player themselves.
     */
    private void updateEqualizerViews(View popupView) {
        ((SeekBar)popupView.findViewById(R.id.sekPitch)).setProgress(pitchSemitones + 12);
        ((SeekBar)popupView.findViewById(R.id.sekL)).setProgress(volumeLeft + 70);
        ((SeekBar)popupView.findViewById(R.id.sekR)).setProgress(volumeRight + 70);
        ((SeekBar)popupView.findViewById(R.id.sek60Hz)).setProgress(eqBand60Hz + 15);
        ((SeekBar)popupView.findViewById(R.id.sek230Hz)).setProgress(eqBand230Hz + 15);
        ((SeekBar)popupView.findViewById(R.id.sek910Hz)).setProgress(eqBand910Hz + 15);
        ((SeekBar)popupView.findViewById(R.id.sek3600Hz)).setProgress(eqBand3600Hz + 15);
        ((SeekBar)popupView.findViewById(R.id.sek14000Hz)).setProgress(eqBand14000Hz + 15);

        ((TextView)popupView.findViewById(R.id.txtStatePitch)).setText(String.valueOf(pitchSemitones + "st"));
        ((TextView)popupView.findViewById(R.id.txtStateSekL)).setText(String.valueOf(volumeLeft) + "dB");
        ((TextView)popupView.findViewById(R.id.txtStateSekR)).setText(String.valueOf(volumeRight) + "dB");
        ((TextView)popupView.findViewById(R.id.txtState60Hz)).setText(String.valueOf(eqBand60Hz) + "dB");
        ((TextView)popupView.findViewById(R.id.txtState230Hz)).setText(String.valueOf(eqBand230Hz) + "dB");
        ((TextView)popupView.findViewById(R.id.txtState910Hz)).setText(String.valueOf(eqBand910Hz) + "dB");
        ((TextView)popupView.findViewById(R.id.txtState3600Hz)).setText(String.valueOf(eqBand3600Hz) + "dB");
        ((TextView)popupView.findViewById(R.id.txtState14000Hz)).setText(String.valueOf(eqBand14000Hz) + "dB");
    }

    /**
     * Binds a preset button that sets all five bands to absolute values rather than adding to the
     * current ones. It also resets left/right volume to 0 and leaves pitch untouched. For example,
     * BassUp gives 60Hz +7, 230Hz +5 and 0 for the other three bands.
     */
    private void bindBandButton(final View popupView, int buttonId,
                                final int bandDb60Hz, final int bandDb230Hz, final int bandDb910Hz, final int bandDb3600Hz, final int bandDb14000Hz) {
        Button button = (Button) popupView.findViewById(buttonId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eqBand60Hz = bandDb60Hz;
                eqBand230Hz = bandDb230Hz;
                eqBand910Hz = bandDb910Hz;
                eqBand3600Hz = bandDb3600Hz;
                eqBand14000Hz = bandDb14000Hz;
                volumeLeft = 0;
                volumeRight = 0;
                // The views are refreshed before the player calls, so the labels show the new
                // values even when mediaPlayer is null.
                updateEqualizerViews(popupView);

                // Both groups are sent because both changed; pitch was not touched, so it is not
                // re-applied.
                applyLeftRightVolume(activity, mediaPlayer, volumeLeft, volumeRight);
                applyEqualizer(activity, mediaPlayer, eqBand60Hz, eqBand230Hz, eqBand910Hz, eqBand3600Hz, eqBand14000Hz);
            }
        });
    }

    /**
     * Copies two sample tracks from assets into a working folder under the internal files path. A
     * file that is already present is kept, so repeat calls only check existence. A failed copy
     * leaves no sign beyond a printed stack trace.
     */
    static public void prepareSampleFiles(Activity activity){
        //setup out file.
        String dirWorkDir = AppUtils.getInternalFilesPath() + "SampleToCheckReverb";
        File dirWorkDirFile = new File(dirWorkDir);
        if(!dirWorkDirFile.exists()){dirWorkDirFile.mkdirs();}

        //copy drums.mp3 to workdir
        String copyFile = dirWorkDir + "/drums.mp3";
        if(!new File(copyFile).exists()){copyAssetFile(activity, "drums.mp3", copyFile);}

        //copy singing.mp3 to workdir
        copyFile = dirWorkDir + "/singing.mp3";
        if(!new File(copyFile).exists()){copyAssetFile(activity, "singing.mp3", copyFile);}
    }

    /**
     * Copies in 4096-byte chunks. Errors are only printed, never thrown, so callers that need the
     * file must check that it exists afterwards; a copy cut short is deleted.
     */
    static public void copyAssetFile(Activity activity, String inAssetFile, String outPath){

        InputStream in = null;
        OutputStream out = null;
        try {
            AssetManager assetManager = activity.getAssets();

            in = assetManager.open(inAssetFile);
            // FileOutputStream creates outPath or truncates it, so a leftover partial file from an
            // earlier attempt is overwritten.
            out = new FileOutputStream(outPath);

            byte[] buf = new byte[4096];
            int len;
            // read returns -1 at the end of the asset and may fill less than the 4096-byte buffer,
            // which is why write uses len rather than buf.length.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

            // Closed here on success; the finally block closes them again, which has no effect
            // under the Closeable contract for an already closed stream.
            in.close();
            out.close();

        } catch (FileNotFoundException fnfe1) {
            fnfe1.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            new File(outPath).delete();
        } finally {
            try { if (in != null) in.close(); } catch (IOException ignore) {}
            try { if (out != null) out.close(); } catch (IOException ignore) {}
        }
    }

    /**
     * Reads the static flag, so any caller can check it without holding an instance.
     */
    static public boolean isPopupShowing(){
        return popupShowing;
    }

    /**
     * Fills the fields from default preferences. Missing keys give 0 for the eight control values
     * and "-1", -1, -1 for reverb, so a first run starts flat with no reverb. It must run before
     * the controls are built, because setupSeekBar and updateEqualizerViews read these fields. The
     * keys must stay identical to those in savePreferences.
     */
    private void loadPreferences(){
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        pitchSemitones = sp.getInt("sekStatePitch", 0);
        volumeLeft = sp.getInt("sekStateL", 0);
        volumeRight = sp.getInt("sekStateR", 0);
        eqBand60Hz = sp.getInt("sekState60Hz", 0);
        eqBand230Hz = sp.getInt("sekState230Hz", 0);
        eqBand910Hz = sp.getInt("sekState910Hz", 0);
        eqBand3600Hz = sp.getInt("sekState3600Hz", 0);
        eqBand14000Hz = sp.getInt("sekState14000Hz", 0);

        wavName =  sp.getString("wavName", "-1");
        lenReverb =  sp.getInt("lenReverb", -1);
        // Stored as a float and widened to double here, so a list value such as 0.07 comes back as
        // the nearest float rather than exactly 0.07.
        volumeScale =  sp.getFloat("volumeScale", -1);
    }

    /**
     * Order matters: load preferences, give each bar its range and listener, fill bars and labels,
     * bind the buttons, then show. Every control change is applied to the player immediately;
     * dismissing only persists the values.
     */
    private void showEqualizerPopup(){
        final PopupHelper popup = new PopupHelper(activity){
            @Override
            public void onDismiss() {
                // Saving comes before the hook, so an overriding onPopupDismissed already sees the
                // stored values.
                savePreferences();
                onPopupDismissed();
            }
        };

        final View popupView = activity.getLayoutInflater().inflate(R.layout.util_popup_effect_equalizer, null);

        //read preferences
        loadPreferences();
        // Ranges by control: pitch -12..12 semitones (25 positions), left/right -70..10 dB (81
        // positions), each band -15..10 dB (26 positions).
        setupSeekBar(popupView, R.id.sekPitch, -12, 12, pitchSemitones);

        setupSeekBar(popupView, R.id.sekL, -70, 10, volumeLeft);

        setupSeekBar(popupView, R.id.sekR, -70, 10, volumeRight);

        setupSeekBar(popupView, R.id.sek60Hz, -15, 10, eqBand60Hz);
        setupSeekBar(popupView, R.id.sek230Hz, -15, 10, eqBand230Hz);
        setupSeekBar(popupView, R.id.sek910Hz, -15, 10, eqBand910Hz);
        setupSeekBar(popupView, R.id.sek3600Hz, -15, 10, eqBand3600Hz);
        setupSeekBar(popupView, R.id.sek14000Hz, -15, 10, eqBand14000Hz);

        // setupSeekBar already set each bar's position; this call also fills the text labels,
        // which setupSeekBar leaves alone.
        updateEqualizerViews(popupView);

        //bind the one-step minus/plus buttons
        bindStepButton(popupView, R.id.btnMinusPitch, -12, 12);
        bindStepButton(popupView, R.id.btnMinusL, -70, 10);
        bindStepButton(popupView, R.id.btnMinusR, -70, 10);
        bindStepButton(popupView, R.id.btnMinus60Hz, -15, 10);
        bindStepButton(popupView, R.id.btnMinus230Hz, -15, 10);
        bindStepButton(popupView, R.id.btnMinus910Hz, -15, 10);
        bindStepButton(popupView, R.id.btnMinus3600Hz, -15, 10);
        bindStepButton(popupView, R.id.btnMinus14000Hz, -15, 10);

        bindStepButton(popupView, R.id.btnPlusPitch, -12, 12);
        bindStepButton(popupView, R.id.btnPlusL, -70, 10);
        bindStepButton(popupView, R.id.btnPlusR, -70, 10);
        bindStepButton(popupView, R.id.btnPlus60Hz, -15, 10);
        bindStepButton(popupView, R.id.btnPlus230Hz, -15, 10);
        bindStepButton(popupView, R.id.btnPlus910Hz, -15, 10);
        bindStepButton(popupView, R.id.btnPlus3600Hz, -15, 10);
        bindStepButton(popupView, R.id.btnPlus14000Hz, -15, 10);

        final Button btnDefault = (Button)popupView.findViewById(R.id.btnDefault);
        btnDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets all eight control values to 0; the reverb choice is left as it is.
                pitchSemitones = 0;
                volumeLeft = 0;
                volumeRight = 0;
                eqBand60Hz = 0;
                eqBand230Hz = 0;
                eqBand910Hz = 0;
                eqBand3600Hz = 0;
                eqBand14000Hz = 0;

                updateEqualizerViews(popupView);

                // All three groups are pushed because any of them may have been non-zero before
                // the reset.
                applyPitch(activity, mediaPlayer, pitchSemitones);
                applyLeftRightVolume(activity, mediaPlayer, volumeLeft, volumeRight);
                applyEqualizer(activity, mediaPlayer, eqBand60Hz, eqBand230Hz, eqBand910Hz, eqBand3600Hz, eqBand14000Hz);
            }
        });

        // The five numbers in each row are dB for 60, 230, 910, 3600 and 14000 Hz; each Down
        // preset mirrors its Up preset with the signs flipped.
        bindBandButton(popupView, R.id.btnBassUp,      +7, +5,  0,  0,  0);
        bindBandButton(popupView, R.id.btnVoiceUp,     -2, +0, +5, +5, -2);
        bindBandButton(popupView, R.id.btnHighUp,       0, +0,  0, +4, +8);
        bindBandButton(popupView, R.id.btnBassDown,    -7, -5,  0,  0,  0);
        bindBandButton(popupView, R.id.btnVoiceDown,   +2, +0, -5, -5, +2);
        bindBandButton(popupView, R.id.btnHighDown,     0, +0,  0, -4, -8);

        final Button btnClose = (Button)popupView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing runs onDismiss above, which is where the values get saved.
                if(popup.getPopupWindow().isShowing()){
                    popup.getPopupWindow().dismiss();
                }
            }
        });

        // The same setup and show sequence is used by all three popups in this class.
        popup.setContentView(popupView);
        popup.setGravity(Gravity.CENTER);
        popup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popup.getPopupWindow().setOutsideTouchable(true);
        popup.getPopupWindow().setFocusable(true);

        popup.show(R.id.rlRoot);
    }

    /**
     * Static and taking the player as an argument, so it reads no instance state. All five bands
     * are always sent together, so a change to one band resends the other four unchanged. A null
     * player makes it a no-op.
     */
    static public void applyEqualizer(Activity activity, MediaPlayer mediaPlayer, int equalizerDb60Hz, int equalizerDb230Hz, int equalizerDb910Hz, int equalizerDb3600Hz, int equalizerDb14000Hz){
        if(mediaPlayer==null){return;}
        mediaPlayer.setEqualizer(equalizerDb60Hz, equalizerDb230Hz, equalizerDb910Hz, equalizerDb3600Hz, equalizerDb14000Hz);
    }

    /**
     * A null player makes this a no-op; both channels are always set together.
     */
    static public void applyLeftRightVolume(Activity activity, MediaPlayer mediaPlayer, int volumeLeftDb, int volumeRightDb)
    {
        if(mediaPlayer==null){return;}
        mediaPlayer.setLRVolume(volumeLeftDb, volumeRightDb);
    }

    /**
     * A null player makes this a no-op.
     */
    static public void applyPitch(Activity activity, MediaPlayer mediaPlayer, int pitchSemiTones){
        if(mediaPlayer==null){return;}
        mediaPlayer.setPitchSemiTones(pitchSemiTones);
    }

    /**
     * Maps the value range min..max onto bar indices 0..max-min, with value = index + min. For
     * example, a band bar (-15..10) gets max index 25, and a value of 0 sits at index 15. The
     * starting progress is set before the listener is attached, so it triggers nothing. The player
     * is updated only when a touch is released, not during the drag.
     */
    public void setupSeekBar(final View popupView,final int viewId, final int min, final int max, final int progress){
        final SeekBar seekbar = (SeekBar) popupView.findViewById(viewId);
        final int MAXINDEX = max - min;
        seekbar.setMax(MAXINDEX);
        seekbar.setProgress(progress - min);

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            // Starts as the real value (progress here is the parameter, already in value units).
            // onStartTrackingTouch then overwrites it with index + min. currentValue starts as the
            // bar's index, so a release without a drag keeps the value.
            int startValue = progress;
            int currentValue = progress - min;
            boolean tracking = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires for programmatic setProgress calls from the step buttons and
                // updateEqualizerViews, so currentValue follows the bar whoever moved it.
                currentValue = seekBar.getProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Records the value at the start of the touch, converted from index to value
                // units.
                startValue = seekBar.getProgress() + min;
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;

                // If the value at release equals the value at touch start, nothing is applied or
                // relabelled. For example, a pitch touch starting at index 15 gives 3, and a
                // release at index 15 gives 15 + (-12) = 3, so it returns.
                if(startValue == currentValue +min){return;}
                // startValue is reused to hold the released value, converted from index to value
                // units.
                startValue = (currentValue +min);

                // Dispatches on the bar id; each branch updates the label, then the field, then
                // pushes the whole group. For example, releasing the 60Hz bar at index 20 gives 5
                // dB, the label reads "5dB", and applyEqualizer sends 5 together with the other
                // four bands unchanged.
                if(viewId==R.id.sekPitch){
                    ((TextView)popupView.findViewById(R.id.txtStatePitch)).setText(String.valueOf(startValue) + "st");
                    pitchSemitones = startValue;
                    applyPitch(activity, mediaPlayer, pitchSemitones);

                }else if(viewId==R.id.sekL){
                    ((TextView)popupView.findViewById(R.id.txtStateSekL)).setText(String.valueOf(startValue) + "dB");
                    volumeLeft = startValue;
                    // The right channel's current value is re-sent unchanged alongside the new
                    // left value.
                    applyLeftRightVolume(activity, mediaPlayer, volumeLeft, volumeRight);
                }else if(viewId==R.id.sekR){
                    ((TextView)popupView.findViewById(R.id.txtStateSekR)).setText(String.valueOf(startValue) + "dB");
                    volumeRight = startValue;
                    applyLeftRightVolume(activity, mediaPlayer, volumeLeft, volumeRight);
                }else if(viewId==R.id.sek60Hz){
                    ((TextView)popupView.findViewById(R.id.txtState60Hz)).setText(String.valueOf(startValue) + "dB");
                    eqBand60Hz = startValue;
                    applyEqualizer(activity, mediaPlayer, eqBand60Hz, eqBand230Hz, eqBand910Hz, eqBand3600Hz, eqBand14000Hz);
                }else if(viewId==R.id.sek230Hz){
                    ((TextView)popupView.findViewById(R.id.txtState230Hz)).setText(String.valueOf(startValue) + "dB");
                    eqBand230Hz = startValue;
                    applyEqualizer(activity, mediaPlayer, eqBand60Hz, eqBand230Hz, eqBand910Hz, eqBand3600Hz, eqBand14000Hz);
                }else if(viewId==R.id.sek910Hz){
                    ((TextView)popupView.findViewById(R.id.txtState910Hz)).setText(String.valueOf(startValue) + "dB");
                    eqBand910Hz = startValue;
                    applyEqualizer(activity, mediaPlayer, eqBand60Hz, eqBand230Hz, eqBand910Hz, eqBand3600Hz, eqBand14000Hz);
                }else if(viewId==R.id.sek3600Hz){
                    ((TextView)popupView.findViewById(R.id.txtState3600Hz)).setText(String.valueOf(startValue) + "dB");
                    eqBand3600Hz = startValue;
                    applyEqualizer(activity, mediaPlayer, eqBand60Hz, eqBand230Hz, eqBand910Hz, eqBand3600Hz, eqBand14000Hz);
                }else if(viewId==R.id.sek14000Hz){
                    ((TextView)popupView.findViewById(R.id.txtState14000Hz)).setText(String.valueOf(startValue) + "dB");
                    eqBand14000Hz = startValue;
                    applyEqualizer(activity, mediaPlayer, eqBand60Hz, eqBand230Hz, eqBand910Hz, eqBand3600Hz, eqBand14000Hz);

                }else if(viewId==R.id.sekVolume){
                    ((TextView)popupView.findViewById(R.id.txtStateSekVolume)).setText("" + String.valueOf(startValue));

                    AudioManager amanager=(AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
                    amanager.setStreamVolume(AudioManager.STREAM_MUSIC, startValue, 0);
                }
            }
        });
    }

    /**
     * Shows a list of five reverb choices. Tapping one sets the three reverb fields and applies
     * them at once through applyReverb, which may copy the impulse file from assets inside the
     * click handler. Dismissing saves the choice the same way the equalizer popup does.
     */
    private void showReverbPopup(){
        final PopupHelper popup = new PopupHelper(activity){
            @Override
            public void onDismiss() {
                savePreferences();
                onPopupDismissed();
            }
        };
        final View popupView = activity.getLayoutInflater().inflate(R.layout.my_list_item_single_choice_reverb, null);

        //read preferences
        loadPreferences();
        ListView listView = (ListView) popupView.findViewById(R.id.listView);
        listView.setClickable(true);

        // Images for list positions 1 to 4; position 0 is shown without an image.
        Bitmap[] bitmapList = new Bitmap[4];
        bitmapList[0] = BitmapFactory.decodeResource(activity.getResources(), R.drawable.comp_reverb_01);
        bitmapList[1] = BitmapFactory.decodeResource(activity.getResources(), R.drawable.comp_reverb_02);
        bitmapList[2] = BitmapFactory.decodeResource(activity.getResources(), R.drawable.comp_reverb_03);
        bitmapList[3] = BitmapFactory.decodeResource(activity.getResources(), R.drawable.comp_reverb_04);

        final List<EqualizerPreset> dataList = new ArrayList<EqualizerPreset>();

        EqualizerPreset dataItem0 = new EqualizerPreset();

        dataItem0.setImage(null);
        dataItem0.setTitle(activity.getString(R.string.popup_reverb_listItem1));
        EqualizerPreset dataItem1 = new EqualizerPreset();
        dataItem1.setImage(bitmapList[0]);
        dataItem1.setTitle(activity.getString(R.string.popup_reverb_listItem2));
        EqualizerPreset dataItem2 = new EqualizerPreset();
        dataItem2.setImage(bitmapList[1]);
        dataItem2.setTitle(activity.getString(R.string.popup_reverb_listItem3));
        EqualizerPreset dataItem3 = new EqualizerPreset();
        dataItem3.setImage(bitmapList[2]);
        dataItem3.setTitle(activity.getString(R.string.popup_reverb_listItem4));
        EqualizerPreset dataItem4 = new EqualizerPreset();
        dataItem4.setImage(bitmapList[3]);
        dataItem4.setTitle(activity.getString(R.string.popup_reverb_listItem5));

        // The list index is the position that onItemClick receives, so the order here must match
        // the branch table there.
        dataList.add(0, dataItem0);
        dataList.add(1, dataItem1);
        dataList.add(2, dataItem2);
        dataList.add(3, dataItem3);
        dataList.add(4, dataItem4);

        // The override only delegates to the parent's getView.
        EqualizerPlaceAdapter customAdapter = new EqualizerPlaceAdapter(activity, dataList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }
        };

        listView.setAdapter(customAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                // Position 0 is no reverb: with "-1" applyReverb skips the copy and normally sends
                // -1 values. Every other choice names an asset file, a lenReverb of 1 or 2, and a
                // volume scale that is passed to the player unchanged.
                if(position==0){
                    wavName = "-1";
                    lenReverb = -1;
                    volumeScale = -1;
                }else if(position==1){
                    wavName = "stalbans_a_mono_s16le_s32768.wav";
                    lenReverb = 1;
                    volumeScale = 0.2;
                }else if(position==2){
                    wavName = "carpark_balloon_ir_mono_s16le_s65536.wav";
                    lenReverb = 2;
                    volumeScale = 0.03;
                }else if(position==3){
                    wavName = "middle_tunnel_1way_mono_s16le_s32768.wav";
                    lenReverb = 1;
                    volumeScale = 0.07;
                }else{
                    wavName = "sportscentre_omni_s16le_s65536.wav";
                    lenReverb = 2;
                    volumeScale = 0.3;
                }

                // Applies the values just set; they reach preferences only when the popup is
                // dismissed.
                applyReverb(activity, mediaPlayer, wavName, lenReverb, volumeScale);
            }
        });

        final Button btnClose = (Button)popupView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popup.getPopupWindow().isShowing()){
                    popup.getPopupWindow().dismiss();
                }
            }
        });

        popup.setContentView(popupView);
        popup.setGravity(Gravity.CENTER);
        popup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popup.getPopupWindow().setOutsideTouchable(true);
        popup.getPopupWindow().setFocusable(true);

        popup.show(R.id.rlRoot);
    }

    /**
     * Writes all eleven fields under the same keys loadPreferences reads. commit writes
     * synchronously and returns a success flag, which is ignored here. With a null activity
     * nothing is saved.
     */
    private void savePreferences() {
        if (activity == null) {
            return;
        }
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt("sekStatePitch", pitchSemitones);
        editor.putInt("sekStateL", volumeLeft);
        editor.putInt("sekStateR", volumeRight);
        editor.putInt("sekState60Hz", eqBand60Hz);
        editor.putInt("sekState230Hz", eqBand230Hz);
        editor.putInt("sekState910Hz", eqBand910Hz);
        editor.putInt("sekState3600Hz", eqBand3600Hz);
        editor.putInt("sekState14000Hz", eqBand14000Hz);

        editor.putString("wavName", wavName);
        editor.putInt("lenReverb", lenReverb);
        // Narrowed to float, because SharedPreferences offers no double setter.
        editor.putFloat("volumeScale", (float)volumeScale);
        editor.commit();
    }

    /**
     * Entry point: it raises the static flag and shows a chooser with two buttons that open the
     * equalizer or reverb popup. Only this chooser's dismissal clears the flag, and the chooser
     * itself saves nothing.
     */
    public void showEffectChooser(){
        popupShowing = true;
        final PopupHelper popup = new PopupHelper(activity){
            @Override
            public void onDismiss() {
                popupShowing = false;
            }
        };

        final View popupView = activity.getLayoutInflater().inflate(R.layout.util_popup_effect_choose, null);

        final View btnEqualizer = popupView.findViewById(R.id.btnPopupEqualizer);
        btnEqualizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.getPopupWindow().isShowing();
                // Opens the equalizer popup; this handler does not dismiss the chooser.
                showEqualizerPopup();
            }
        });

        final View btnReverb = popupView.findViewById(R.id.btnPopupReverb);
        btnReverb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.getPopupWindow().isShowing();
                // Opens the reverb popup; as with the equalizer button, the chooser is not
                // dismissed here.
                showReverbPopup();
            }
        });

        popup.setContentView(popupView);
        popup.setGravity(Gravity.CENTER);
        popup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popup.getPopupWindow().setOutsideTouchable(true);
        popup.getPopupWindow().setFocusable(true);

        popup.show(R.id.rlRoot);
    }

    /**
     * A single handler serves every step button and branches on its id. A minus press lowers the
     * value by one only while it is above minValue, and a plus press raises it only while it is
     * below maxValue, so a press at the limit does nothing. Otherwise it sets the bar index to
     * value - minValue, updates the label and pushes the group. For example, 60Hz at -14: minus
     * gives -15 and index 0, and a further minus press does nothing.
     */
    public void bindStepButton(final View popupView, final int buttonId,
                               final int minValue, final int maxValue) {
        Button button = (Button) popupView.findViewById(buttonId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(buttonId==R.id.btnMinusPitch) {
                    if(minValue < pitchSemitones ){
                        pitchSemitones--;
                        ((SeekBar)popupView.findViewById(R.id.sekPitch)).setProgress(pitchSemitones - minValue);
                        ((TextView)popupView.findViewById(R.id.txtStatePitch)).setText(String.valueOf(pitchSemitones) + "st");
                        applyPitch(activity, mediaPlayer, pitchSemitones);
                    }
                }else if(buttonId==R.id.btnMinusL) {
                    if(minValue < volumeLeft ){
                        volumeLeft--;
                        ((SeekBar)popupView.findViewById(R.id.sekL)).setProgress(volumeLeft - minValue);
                        ((TextView)popupView.findViewById(R.id.txtStateSekL)).setText(String.valueOf(volumeLeft) + "dB");
                        // The unchanged right value is re-sent along with the new left value.
                        applyLeftRightVolume(activity, mediaPlayer, volumeLeft, volumeRight);
                    }
                }else if(buttonId==R.id.btnMinusR) {
                    if(minValue < volumeRight ){
                        volumeRight--;
                        ((SeekBar)popupView.findViewById(R.id.sekR)).setProgress(volumeRight - minValue);
                        ((TextView)popupView.findViewById(R.id.txtStateSekR)).setText(String.valueOf(volumeRight) + "dB");
                        applyLeftRightVolume(activity, mediaPlayer, volumeLeft, volumeRight);
                    }

                }else if(buttonId==R.id.btnMinus60Hz) {
                    if(minValue < eqBand60Hz ){
                        eqBand60Hz--;
                        ((SeekBar)popupView.findViewById(R.id.sek60Hz)).setProgress(eqBand60Hz - minValue);
                        ((TextView)popupView.findViewById(R.id.txtState60Hz)).setText(String.valueOf(eqBand60Hz) + "dB");
                        applyEqualizer(activity, mediaPlayer, eqBand60Hz, eqBand230Hz, eqBand910Hz, eqBand3600Hz, eqBand14000Hz);
                    }
                }else if(buttonId==R.id.btnMinus230Hz) {
                    if(minValue < eqBand230Hz ){
                        eqBand230Hz--;
                        ((SeekBar)popupView.findViewById(R.id.sek230Hz)).setProgress(eqBand230Hz - minValue);
                        ((TextView)popupView.findViewById(R.id.txtState230Hz)).setText(String.valueOf(eqBand230Hz) + "dB");
                        applyEqualizer(activity, mediaPlayer, eqBand60Hz, eqBand230Hz, eqBand910Hz, eqBand3600Hz, eqBand14000Hz);
                    }
                }else if(buttonId==R.id.btnMinus910Hz) {
                    if(minValue < eqBand910Hz ){
                        eqBand910Hz--;
                        ((SeekBar)popupView.findViewById(R.id.sek910Hz)).setProgress(eqBand910Hz - minValue);
                        ((TextView)popupView.findViewById(R.id.txtState910Hz)).setText(String.valueOf(eqBand910Hz) + "dB");

                        applyEqualizer(activity, mediaPlayer, eqBand60Hz, eqBand230Hz, eqBand910Hz, eqBand3600Hz, eqBand14000Hz);
                    }
                }else if(buttonId==R.id.btnMinus3600Hz) {
                    if(minValue < eqBand3600Hz ){
                        eqBand3600Hz--;
                        ((SeekBar)popupView.findViewById(R.id.sek3600Hz)).setProgress(eqBand3600Hz - minValue);
                        ((TextView)popupView.findViewById(R.id.txtState3600Hz)).setText(String.valueOf(eqBand3600Hz) + "dB");

                        applyEqualizer(activity, mediaPlayer, eqBand60Hz, eqBand230Hz, eqBand910Hz, eqBand3600Hz, eqBand14000Hz);
                    }
                }else if(buttonId==R.id.btnMinus14000Hz) {
                    if(minValue < eqBand14000Hz ){
                        eqBand14000Hz--;
                        ((SeekBar)popupView.findViewById(R.id.sek14000Hz)).setProgress(eqBand14000Hz - minValue);
                        ((TextView)popupView.findViewById(R.id.txtState14000Hz)).setText(String.valueOf(eqBand14000Hz) + "dB");

                        applyEqualizer(activity, mediaPlayer, eqBand60Hz, eqBand230Hz, eqBand910Hz, eqBand3600Hz, eqBand14000Hz);
                    }
                }else if(buttonId==R.id.btnPlusPitch) {
                    if(pitchSemitones < maxValue ){
                        pitchSemitones++;
                        ((SeekBar)popupView.findViewById(R.id.sekPitch)).setProgress(pitchSemitones - minValue);
                        ((TextView)popupView.findViewById(R.id.txtStatePitch)).setText(String.valueOf(pitchSemitones) + "st");
                        applyPitch(activity, mediaPlayer, pitchSemitones);
                    }
                }else if(buttonId==R.id.btnPlusL) {
                    if(volumeLeft < maxValue ){
                        volumeLeft++;
                        ((SeekBar)popupView.findViewById(R.id.sekL)).setProgress(volumeLeft - minValue);
                        ((TextView)popupView.findViewById(R.id.txtStateSekL)).setText(String.valueOf(volumeLeft) + "dB");

                        applyLeftRightVolume(activity, mediaPlayer, volumeLeft, volumeRight);
                    }
                }else if(buttonId==R.id.btnPlusR) {
                    if(volumeRight < maxValue ){
                        volumeRight++;
                        ((SeekBar)popupView.findViewById(R.id.sekR)).setProgress(volumeRight - minValue);
                        ((TextView)popupView.findViewById(R.id.txtStateSekR)).setText(String.valueOf(volumeRight) + "dB");

                        applyLeftRightVolume(activity, mediaPlayer, volumeLeft, volumeRight);
                    }

                }else if(buttonId==R.id.btnPlus60Hz) {
                    if(eqBand60Hz < maxValue ){
                        eqBand60Hz++;
                        ((SeekBar)popupView.findViewById(R.id.sek60Hz)).setProgress(eqBand60Hz - minValue);
                        ((TextView)popupView.findViewById(R.id.txtState60Hz)).setText(String.valueOf(eqBand60Hz) + "dB");

                        applyEqualizer(activity, mediaPlayer, eqBand60Hz, eqBand230Hz, eqBand910Hz, eqBand3600Hz, eqBand14000Hz);
                    }
                }else if(buttonId==R.id.btnPlus230Hz) {
                    if(eqBand230Hz < maxValue ){
                        eqBand230Hz++;
                        ((SeekBar)popupView.findViewById(R.id.sek230Hz)).setProgress(eqBand230Hz - minValue);
                        ((TextView)popupView.findViewById(R.id.txtState230Hz)).setText(String.valueOf(eqBand230Hz) + "dB");

                        applyEqualizer(activity, mediaPlayer, eqBand60Hz, eqBand230Hz, eqBand910Hz, eqBand3600Hz, eqBand14000Hz);
                    }
                }else if(buttonId==R.id.btnPlus910Hz) {
                    if(eqBand910Hz < maxValue ){
                        eqBand910Hz++;
                        ((SeekBar)popupView.findViewById(R.id.sek910Hz)).setProgress(eqBand910Hz - minValue);
                        ((TextView)popupView.findViewById(R.id.txtState910Hz)).setText(String.valueOf(eqBand910Hz) + "dB");

                        applyEqualizer(activity, mediaPlayer, eqBand60Hz, eqBand230Hz, eqBand910Hz, eqBand3600Hz, eqBand14000Hz);
                    }
                }else if(buttonId==R.id.btnPlus3600Hz) {
                    if(eqBand3600Hz < maxValue ){
                        eqBand3600Hz++;
                        ((SeekBar)popupView.findViewById(R.id.sek3600Hz)).setProgress(eqBand3600Hz - minValue);
                        ((TextView)popupView.findViewById(R.id.txtState3600Hz)).setText(String.valueOf(eqBand3600Hz) + "dB");

                        applyEqualizer(activity, mediaPlayer, eqBand60Hz, eqBand230Hz, eqBand910Hz, eqBand3600Hz, eqBand14000Hz);
                    }
                }else if(buttonId==R.id.btnPlus14000Hz) {
                    if(eqBand14000Hz < maxValue ){
                        eqBand14000Hz++;
                        ((SeekBar)popupView.findViewById(R.id.sek14000Hz)).setProgress(eqBand14000Hz - minValue);
                        ((TextView)popupView.findViewById(R.id.txtState14000Hz)).setText(String.valueOf(eqBand14000Hz) + "dB");

                        applyEqualizer(activity, mediaPlayer, eqBand60Hz, eqBand230Hz, eqBand910Hz, eqBand3600Hz, eqBand14000Hz);
                    }
                }else if(buttonId==R.id.btnMinusVolume) {
                    AudioManager amanager=(AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
                    int vol = amanager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if(minValue < vol ){
                        vol--;
                        ((SeekBar)popupView.findViewById(R.id.sekVolume)).setProgress(vol - minValue);
                        ((TextView)popupView.findViewById(R.id.txtStateSekVolume)).setText("" + String.valueOf(vol));
                        amanager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
                    }

                }else if(buttonId==R.id.btnPlusVolume) {
                    AudioManager amanager=(AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
                    int vol = amanager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // The bound is the maxValue passed at binding time, not the stream's own
                    // maximum, so the caller has to supply a suitable range.
                    if(vol < maxValue ){
                        vol++;
                        ((SeekBar)popupView.findViewById(R.id.sekVolume)).setProgress(vol - minValue);
                        ((TextView)popupView.findViewById(R.id.txtStateSekVolume)).setText("" + String.valueOf(vol));
                        amanager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
                    }
                }
            }
        });
    }
}
