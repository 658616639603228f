/*
 * Restyles the player screen from a theme index and keeps a speed icon in step with the playback
 * speed. applyTheme first installs a layout with setContentView. For every theme except 6 it then
 * runs private helpers that find views by id in that fresh layout and set the root background,
 * button images, label colors, the display window with its matching seek-bar thumb, and the
 * seek-bar progress drawable. Its return value is a button type that getButtonDrawable turns into
 * the player-switch image that fits the theme. setSpeedIcon works on its own but needs a layout
 * holding the iconSpeed view to be set first; the class keeps no state, and every result comes
 * from the arguments and the current view hierarchy.
 */
package app.media;

import android.app.Activity;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.galratix.SpeedChangeMusicPlayer.R;

// プレイヤーの表示変更と画像、色設定クラス
public abstract class PlayerThemes {

    // 数値の違う画像リソース設定
    public static void setSpeedIcon(Activity activity, Float speed) {
        // The bands are tested top to bottom, so each later branch in effect covers from the
        // previous upper bound up to its own, and the lower bound in each later test is already
        // implied by the earlier failures. This first branch catches everything under 0.11,
        // including zero and negative speeds. The Float is unboxed and widened to double for each
        // comparison, so a null speed throws NullPointerException here. NaN fails every test and
        // leaves the previous icon unchanged.
        if (speed < 0.11) {
            // Example: a speed of 0.05 or 0.1 lands here and shows the sp01 image.
            activity.findViewById(R.id.iconSpeed).setBackgroundResource(R.drawable.comp_display_icon_sp01);
        } else if (0.1 < speed && speed < 0.21) {
            // Example: 0.15 fails the first test because it is not under 0.11, then passes 0.1 <
            // 0.15 < 0.21, so the sp02 image is shown. Steps of 0.1 continue this way up to 1.3.
            activity.findViewById(R.id.iconSpeed).setBackgroundResource(R.drawable.comp_display_icon_sp02);
        } else if (0.2 < speed && speed < 0.31) {
            activity.findViewById(R.id.iconSpeed).setBackgroundResource(R.drawable.comp_display_icon_sp03);
        } else if (0.3 < speed && speed < 0.41) {
            activity.findViewById(R.id.iconSpeed).setBackgroundResource(R.drawable.comp_display_icon_sp04);
        } else if (0.4 < speed && speed < 0.51) {
            activity.findViewById(R.id.iconSpeed).setBackgroundResource(R.drawable.comp_display_icon_sp05);
        } else if (0.5 < speed && speed < 0.61) {
            activity.findViewById(R.id.iconSpeed).setBackgroundResource(R.drawable.comp_display_icon_sp06);
        } else if (0.6 < speed && speed < 0.71) {
            activity.findViewById(R.id.iconSpeed).setBackgroundResource(R.drawable.comp_display_icon_sp07);
        } else if (0.7 < speed && speed < 0.81) {
            activity.findViewById(R.id.iconSpeed).setBackgroundResource(R.drawable.comp_display_icon_sp08);
        } else if (0.8 < speed && speed < 0.91) {
            activity.findViewById(R.id.iconSpeed).setBackgroundResource(R.drawable.comp_display_icon_sp09);
        } else if (0.9 < speed && speed < 1.01) {
            // Example: a normal speed of 1.0 passes 0.9 < 1.0 < 1.01 and shows sp10. The extra
            // 0.01 on each upper bound keeps values such as 1.0 or 1.005 on this icon instead of
            // moving them to the next one.
            activity.findViewById(R.id.iconSpeed).setBackgroundResource(R.drawable.comp_display_icon_sp10);
        } else if (1.0 < speed && speed < 1.11) {
            activity.findViewById(R.id.iconSpeed).setBackgroundResource(R.drawable.comp_display_icon_sp11);
        } else if (1.1 < speed && speed < 1.21) {
            activity.findViewById(R.id.iconSpeed).setBackgroundResource(R.drawable.comp_display_icon_sp12);
        } else if (1.2 < speed && speed < 1.31) {
            activity.findViewById(R.id.iconSpeed).setBackgroundResource(R.drawable.comp_display_icon_sp13);
        } else if (1.3 < speed && speed < 1.51) {
            // From here the bands widen to 0.2, and there is no sp14 or sp16 image: 1.35 and 1.45
            // both land on sp15, and 1.6 lands on sp17 in the next branch.
            activity.findViewById(R.id.iconSpeed).setBackgroundResource(R.drawable.comp_display_icon_sp15);
        } else if (1.5 < speed && speed < 1.71) {
            activity.findViewById(R.id.iconSpeed).setBackgroundResource(R.drawable.comp_display_icon_sp17);
        } else if (1.7 < speed && speed < 2.01) {
            // This band is 0.3 wide, so anything from 1.71 up to just under 2.01, for example 1.8
            // or 2.0, shows sp20.
            activity.findViewById(R.id.iconSpeed).setBackgroundResource(R.drawable.comp_display_icon_sp20);
        } else if (2.0 < speed && speed < 2.51) {
            // The bands are 0.5 wide from here: 2.2 shows sp25, 2.8 shows sp30 and 3.2 shows sp35.
            activity.findViewById(R.id.iconSpeed).setBackgroundResource(R.drawable.comp_display_icon_sp25);
        } else if (2.5 < speed && speed < 3.01) {
            activity.findViewById(R.id.iconSpeed).setBackgroundResource(R.drawable.comp_display_icon_sp30);
        } else if (3.0 < speed && speed < 3.51) {
            activity.findViewById(R.id.iconSpeed).setBackgroundResource(R.drawable.comp_display_icon_sp35);
        } else if (3.5 < speed) {
            // The top branch has no upper limit, so any speed of 3.51 or more, however large,
            // shows sp40.
            activity.findViewById(R.id.iconSpeed).setBackgroundResource(R.drawable.comp_display_icon_sp40);
        }
    }

    // それぞれのテーマごとの設定
    public static int applyTheme(Activity activity, int theme) {
        // Swaps in the player layout for a theme index and styles it. The return value is the
        // button-image type used by getButtonDrawable: 0→1 and 1→2 (metal), 2→3 (black), 3→4, 4→5
        // and 5→6 (white), 6→7 (square black), anything else→0 (metal).
        // 0 and 1 are stainless/metal/black text with a pink or yellow display. 2 is
        // black/black/green text with a gray display. 3–5 are white/white/black text with a blue,
        // pink or yellow display. 6 is a separate layout.
        switch (theme) {
            // Themes 0 to 5 all inflate the same layout and differ only in which helpers they
            // call. The helpers cast and restyle views by id, so an id absent from the current
            // layout would make findViewById return null and the call on it throw.
            case 0:
                // setContentView must run before any helper, because it replaces the whole view
                // hierarchy and the helpers look up views in whatever layout is current. Views
                // from the previous layout, with the styling applied to them, are no longer shown,
                // so a repeated call rebuilds from a freshly inflated layout.
                activity.setContentView(R.layout.activity_play_blue);
                // The stainless root is a drawable resource rather than a plain color, so its
                // helper uses setBackgroundResource instead of setBackgroundColor.
                setStainlessRoot(activity);
                setMetalButtons(activity);
                setBlackTextColors(activity);
                // setPinkDisplay also replaces the seek-bar thumb, so the thumb color follows the
                // display choice, while the progress track is set separately by the next call.
                setPinkDisplay(activity);
                // The stainless and black themes use the default progress drawable; only the white
                // themes 3 to 5 use the dark one.
                setProgressBar(activity);
                break;
            case 1:
                activity.setContentView(R.layout.activity_play_blue);
                setStainlessRoot(activity);
                setMetalButtons(activity);
                setBlackTextColors(activity);
                // Theme 1 differs from theme 0 only in the display color, yellow instead of pink.
                setYellowDisplay(activity);
                setProgressBar(activity);
                break;
            case 2:
                activity.setContentView(R.layout.activity_play_blue);
                // Theme 2 is the only one with a solid black root, black buttons and green labels,
                // and it pairs the green text with the gray display.
                setBlackRoot(activity);
                setBlackButtons(activity);
                // setGreenTextColors also paints the volume and stereo labels yellow, so this
                // theme mixes two label colors.
                setGreenTextColors(activity);
                setGrayDisplay(activity);
                setProgressBar(activity);
                break;
            case 3:
                // Themes 3 to 5 share the white root, white buttons and black text, and differ
                // only in the display color: blue, pink and yellow.
                activity.setContentView(R.layout.activity_play_blue);
                setWhiteRoot(activity);
                setWhiteButtons(activity);
                setBlackTextColors(activity);
                setBlueDisplay(activity);
                // The dark progress drawable goes with the white root. The stainless and black
                // roots get the default one.
                setDarkProgressBar(activity);
                break;
            case 4:
                activity.setContentView(R.layout.activity_play_blue);
                setWhiteRoot(activity);
                setWhiteButtons(activity);
                setBlackTextColors(activity);
                setPinkDisplay(activity);
                setDarkProgressBar(activity);
                break;
            case 5:
                // Theme 5 puts theme 1's yellow display on the white body.
                activity.setContentView(R.layout.activity_play_blue);
                setWhiteRoot(activity);
                setWhiteButtons(activity);
                setBlackTextColors(activity);
                setYellowDisplay(activity);
                setDarkProgressBar(activity);
                break;
            case 6:
                // Theme 6 inflates its own layout and calls no helpers, so its look comes entirely
                // from that layout. It still returns 7, which getButtonDrawable maps to the
                // square-black player button.
                activity.setContentView(R.layout.activity_play_square_black);
                break;
            default:
                // Any index outside 0 to 6, for example -1 or 7, lands here. It gets theme 0's
                // stainless root, metal buttons and black text, but with the blue display instead
                // of pink.
                activity.setContentView(R.layout.activity_play_blue);
                setStainlessRoot(activity);
                setMetalButtons(activity);
                setBlackTextColors(activity);
                setBlueDisplay(activity);
                setProgressBar(activity);
                // This returns 0 instead of theme + 1, so out-of-range themes get the metal button
                // images from getButtonDrawable.
                return 0;
        }
        // Shared return for cases 0 to 6. Example: theme 4 returns 5, and getButtonDrawable(0, 5)
        // gives the player1 white image, matching the white buttons set above. Theme 6 returns 7,
        // which selects the square-black images.
        return theme + 1;
    }


    // テーマに合わせたプレイヤーボタン画像（player == 1 ならプレイヤー2用）
    public static int getButtonDrawable(int player, int type) {
        // Held in a local only for the metal branch; every other branch names its drawable inline,
        // and the default repeats the same metal pair.
        int player2Metal = R.drawable.comp_b37_player2_btn_s_metal;
        // Types 0, 1 and 2 all give metal images, covering the 0 returned for out-of-range themes
        // and the 1 and 2 returned by themes 0 and 1. Type 3 is black (theme 2), types 4 to 6 are
        // white (themes 3 to 5), and type 7 is square black (theme 6).
        switch (type) {
            case 0:
            case 1:
            case 2:
                // Only a player value of 1 selects the player-2 image. A value of 0, or any other
                // value such as 2 or -1, selects player 1.
                if (player == 1) {
                    return player2Metal;
                }
                return R.drawable.comp_b37_player1_btn_s_metal;
            case 3:
                return player == 1 ? R.drawable.comp_b37_player2_btn_s_black : R.drawable.comp_b37_player1_btn_s_black;
            case 4:
            case 5:
            case 6:
                return player == 1 ? R.drawable.comp_b37_player2_btn_s_white : R.drawable.comp_b37_player1_btn_s_white;
            case 7:
                return player == 1 ? R.drawable.comp_b37_player2_btn_s_squareblack : R.drawable.comp_b37_player1_btn_s_squareblack;
            default:
                // Types outside 0 to 7 fall back to the metal images, the same result as types 0
                // to 2, so every int type yields one of the drawable ids.
                return player == 1 ? R.drawable.comp_b37_player2_btn_s_metal : R.drawable.comp_b37_player1_btn_s_metal;
        }
    }


    // 黒背景
    private static void setBlackRoot(Activity activity) {
        // ContextCompat.getColor resolves the color resource on all API levels. The root view is
        // looked up in the layout installed by applyTheme, so this must run after setContentView.
        activity.findViewById(R.id.rlRoot).setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black));
    }

    // ステンレス背景
    private static void setStainlessRoot(Activity activity) {
        // This sets the same root view as the black and white helpers, but stainless is an image
        // drawable where the other two are solid colors.
        activity.findViewById(R.id.rlRoot).setBackgroundResource(R.drawable.comp_root_stainless);
    }

    // 白背景
    private static void setWhiteRoot(Activity activity) {
        // The white root pairs with setWhiteButtons, black labels and the dark progress drawable
        // in themes 3 to 5.
        activity.findViewById(R.id.rlRoot).setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.white));
    }

    // **黒**
    private static void setBlackButtons(Activity activity) {
        // 関数ボタン
        ((Button) activity.findViewById(R.id.btnManual)).setBackgroundResource(R.drawable.comp_b39_manual_btn_s_black);
        ((ToggleButton) activity.findViewById(R.id.togSkipSilence)).setBackgroundResource(R.drawable.my_togbtn_skipsilence_black);
        ((Button) activity.findViewById(R.id.btnPlayer)).setBackgroundResource(R.drawable.comp_b37_player1_btn_s_black);
        ((Button) activity.findViewById(R.id.btnList)).setBackgroundResource(R.drawable.comp_b05_list_btn_s_black);
        ((Button) activity.findViewById(R.id.btnMenu)).setBackgroundResource(R.drawable.comp_b22_setting_btn_s_black);
        ((Button) activity.findViewById(R.id.btnBackground)).setBackgroundResource(R.drawable.comp_b38_background_btn_s_black);
        // *オーディオトラック
        ((ToggleButton) activity.findViewById(R.id.togBassVoice)).setBackgroundResource(R.drawable.my_togbtn_bassvoice_black);
        // *速度変更
        ((Button) activity.findViewById(R.id.btnSpeedupup001)).setBackgroundResource(R.drawable.comp_b03_speedupup001_btn_s_black);
        ((Button) activity.findViewById(R.id.btnSpeedupup01)).setBackgroundResource(R.drawable.comp_b02_speedupup01_btn_s_black);
        ((Button) activity.findViewById(R.id.btnSpeedupupMax)).setBackgroundResource(R.drawable.comp_b04_speedupupmax_btn_s_black);
        ((Button) activity.findViewById(R.id.btnSpeedDown01)).setBackgroundResource(R.drawable.comp_b06_speeddown01_btn_s_black);
        ((Button) activity.findViewById(R.id.btnSpeedDown001)).setBackgroundResource(R.drawable.comp_b07_speeddown001_btn_s_black);
        ((Button) activity.findViewById(R.id.btnSpeedReset)).setBackgroundResource(R.drawable.comp_b08_speed1_btn_s_black);
        ((Button) activity.findViewById(R.id.btnSpeedUp001)).setBackgroundResource(R.drawable.comp_b09_speedup001_btn_s_black);
        ((Button) activity.findViewById(R.id.btnSpeedUp01)).setBackgroundResource(R.drawable.comp_b10_speedup01_btn_s_black);
        // *ABループ
        ((Button) activity.findViewById(R.id.btnSaveAB)).setBackgroundResource(R.drawable.comp_b23_saveab_btn_s_black);
        ((Button) activity.findViewById(R.id.btnLoadAB)).setBackgroundResource(R.drawable.comp_b24_loadab_btn_s_black);
        ((Button) activity.findViewById(R.id.btnA)).setBackgroundResource(R.drawable.comp_b11_a_btn_s_black);
        ((Button) activity.findViewById(R.id.btnB)).setBackgroundResource(R.drawable.comp_b12_b_btn_s_black);
        ((Button) activity.findViewById(R.id.btnClear)).setBackgroundResource(R.drawable.comp_b13_clear_btn_s_black);
        // *再生コントロール
        ((Button) activity.findViewById(R.id.btnBack10s)).setBackgroundResource(R.drawable.comp_b16_back10_btn_s_black);
        ((Button) activity.findViewById(R.id.btnBack3s)).setBackgroundResource(R.drawable.comp_b17_back3_btn_s_black);
        ((Button) activity.findViewById(R.id.btnBack1s)).setBackgroundResource(R.drawable.comp_b18_back1_btn_s_black);
        ((ToggleButton) activity.findViewById(R.id.togPlayPause)).setBackgroundResource(R.drawable.my_togbtn_playpause_black);
        ((Button) activity.findViewById(R.id.btnForward3s)).setBackgroundResource(R.drawable.comp_b20_forward3_btn_s_black);

    }

    // **メタル**
    private static void setMetalButtons(Activity activity) {
        // 関数ボタン
        ((Button) activity.findViewById(R.id.btnManual)).setBackgroundResource(R.drawable.comp_b39_manual_btn_s_metal);
        ((ToggleButton) activity.findViewById(R.id.togSkipSilence)).setBackgroundResource(R.drawable.my_togbtn_skipsilence_metal);
        ((Button) activity.findViewById(R.id.btnPlayer)).setBackgroundResource(R.drawable.comp_b37_player1_btn_s_metal);
        ((Button) activity.findViewById(R.id.btnList)).setBackgroundResource(R.drawable.comp_b05_list_btn_s_metal);
        ((Button) activity.findViewById(R.id.btnMenu)).setBackgroundResource(R.drawable.comp_b22_setting_btn_s_metal);
        ((Button) activity.findViewById(R.id.btnBackground)).setBackgroundResource(R.drawable.comp_b38_background_btn_s_metal);
        // *オーディオトラック
        ((ToggleButton) activity.findViewById(R.id.togBassVoice)).setBackgroundResource(R.drawable.my_togbtn_bassvoice_metal);
        // *速度変更
        ((Button) activity.findViewById(R.id.btnSpeedupup001)).setBackgroundResource(R.drawable.comp_b03_speedupup001_btn_s_metal);
        ((Button) activity.findViewById(R.id.btnSpeedupup01)).setBackgroundResource(R.drawable.comp_b02_speedupup01_btn_s_metal);
        ((Button) activity.findViewById(R.id.btnSpeedupupMax)).setBackgroundResource(R.drawable.comp_b04_speedupupmax_btn_s_metal);
        ((Button) activity.findViewById(R.id.btnSpeedDown01)).setBackgroundResource(R.drawable.comp_b06_speeddown01_btn_s_metal);
        ((Button) activity.findViewById(R.id.btnSpeedDown001)).setBackgroundResource(R.drawable.comp_b07_speeddown001_btn_s_metal);
        ((Button) activity.findViewById(R.id.btnSpeedReset)).setBackgroundResource(R.drawable.comp_b08_speed1_btn_s_metal);
        ((Button) activity.findViewById(R.id.btnSpeedUp001)).setBackgroundResource(R.drawable.comp_b09_speedup001_btn_s_metal);
        ((Button) activity.findViewById(R.id.btnSpeedUp01)).setBackgroundResource(R.drawable.comp_b10_speedup01_btn_s_metal);
        // *ABループ
        ((Button) activity.findViewById(R.id.btnSaveAB)).setBackgroundResource(R.drawable.comp_b23_saveab_btn_s_metal);
        ((Button) activity.findViewById(R.id.btnLoadAB)).setBackgroundResource(R.drawable.comp_b24_loadab_btn_s_metal);
        ((Button) activity.findViewById(R.id.btnA)).setBackgroundResource(R.drawable.comp_b11_a_btn_s_metal);
        ((Button) activity.findViewById(R.id.btnB)).setBackgroundResource(R.drawable.comp_b12_b_btn_s_metal);
        ((Button) activity.findViewById(R.id.btnClear)).setBackgroundResource(R.drawable.comp_b13_clear_btn_s_metal);
        // *再生コントロール
        ((Button) activity.findViewById(R.id.btnBack10s)).setBackgroundResource(R.drawable.comp_b16_back10_btn_s_metal);
        ((Button) activity.findViewById(R.id.btnBack3s)).setBackgroundResource(R.drawable.comp_b17_back3_btn_s_metal);
        ((Button) activity.findViewById(R.id.btnBack1s)).setBackgroundResource(R.drawable.comp_b18_back1_btn_s_metal);
        ((ToggleButton) activity.findViewById(R.id.togPlayPause)).setBackgroundResource(R.drawable.my_togbtn_playpause_metal);
        ((Button) activity.findViewById(R.id.btnForward3s)).setBackgroundResource(R.drawable.comp_b20_forward3_btn_s_metal);

    }

    // **白**
    private static void setWhiteButtons(Activity activity) {
        // 関数ボタン
        ((Button) activity.findViewById(R.id.btnManual)).setBackgroundResource(R.drawable.comp_b39_manual_btn_s_white);
        ((ToggleButton) activity.findViewById(R.id.togSkipSilence)).setBackgroundResource(R.drawable.my_togbtn_skipsilence_white);
        ((Button) activity.findViewById(R.id.btnPlayer)).setBackgroundResource(R.drawable.comp_b37_player1_btn_s_white);
        ((Button) activity.findViewById(R.id.btnList)).setBackgroundResource(R.drawable.comp_b05_list_btn_s_white);
        ((Button) activity.findViewById(R.id.btnMenu)).setBackgroundResource(R.drawable.comp_b22_setting_btn_s_white);
        ((Button) activity.findViewById(R.id.btnBackground)).setBackgroundResource(R.drawable.comp_b38_background_btn_s_white);
        // *オーディオトラック
        ((ToggleButton) activity.findViewById(R.id.togBassVoice)).setBackgroundResource(R.drawable.my_togbtn_bassvoice_white);
        ((Button) activity.findViewById(R.id.btnSpeedupup001)).setBackgroundResource(R.drawable.comp_b03_speedupup001_btn_s_white);
        ((Button) activity.findViewById(R.id.btnSpeedupup01)).setBackgroundResource(R.drawable.comp_b02_speedupup01_btn_s_white);
        ((Button) activity.findViewById(R.id.btnSpeedupupMax)).setBackgroundResource(R.drawable.comp_b04_speedupupmax_btn_s_white);
        ((Button) activity.findViewById(R.id.btnSpeedDown01)).setBackgroundResource(R.drawable.comp_b06_speeddown01_btn_s_white);
        ((Button) activity.findViewById(R.id.btnSpeedDown001)).setBackgroundResource(R.drawable.comp_b07_speeddown001_btn_s_white);
        ((Button) activity.findViewById(R.id.btnSpeedReset)).setBackgroundResource(R.drawable.comp_b08_speed1_btn_s_white);
        ((Button) activity.findViewById(R.id.btnSpeedUp001)).setBackgroundResource(R.drawable.comp_b09_speedup001_btn_s_white);
        ((Button) activity.findViewById(R.id.btnSpeedUp01)).setBackgroundResource(R.drawable.comp_b10_speedup01_btn_s_white);
        // *ABループ
        ((Button) activity.findViewById(R.id.btnSaveAB)).setBackgroundResource(R.drawable.comp_b23_saveab_btn_s_white);
        ((Button) activity.findViewById(R.id.btnLoadAB)).setBackgroundResource(R.drawable.comp_b24_loadab_btn_s_white);
        ((Button) activity.findViewById(R.id.btnA)).setBackgroundResource(R.drawable.comp_b11_a_btn_s_white);
        ((Button) activity.findViewById(R.id.btnB)).setBackgroundResource(R.drawable.comp_b12_b_btn_s_white);
        ((Button) activity.findViewById(R.id.btnClear)).setBackgroundResource(R.drawable.comp_b13_clear_btn_s_white);
        // *再生コントロール
        ((Button) activity.findViewById(R.id.btnBack10s)).setBackgroundResource(R.drawable.comp_b16_back10_btn_s_white);
        ((Button) activity.findViewById(R.id.btnBack3s)).setBackgroundResource(R.drawable.comp_b17_back3_btn_s_white);
        ((Button) activity.findViewById(R.id.btnBack1s)).setBackgroundResource(R.drawable.comp_b18_back1_btn_s_white);
        ((ToggleButton) activity.findViewById(R.id.togPlayPause)).setBackgroundResource(R.drawable.my_togbtn_playpause_white);
        ((Button) activity.findViewById(R.id.btnForward3s)).setBackgroundResource(R.drawable.comp_b20_forward3_btn_s_white);

    }


    //*********カラテーマメソッド群*********
    // 速度表示灰
    private static void setGrayDisplay(Activity activity) {
        // Each display helper sets two things together: the display window background and the
        // seek-bar thumb. Gray pairs with the green thumb to match the green labels of theme 2. A
        // thumb drawable is fetched from resources on each call, so applying a theme again simply
        // replaces it.
        activity.findViewById(R.id.display).setBackgroundResource(R.drawable.comp_display_window_gray);
        ((SeekBar) activity.findViewById(R.id.seekBar)).setThumb(activity.getResources().getDrawable(R.drawable.my_progthumb_green));
    }

    // 速度表示青
    private static void setBlueDisplay(Activity activity) {
        // Blue window with blue thumb, used by theme 3 and by every out-of-range theme index.
        activity.findViewById(R.id.display).setBackgroundResource(R.drawable.comp_display_window_blue);
        ((SeekBar) activity.findViewById(R.id.seekBar)).setThumb(activity.getResources().getDrawable(R.drawable.my_progthumb_blue));
    }

    // 速度表示ピンク
    private static void setPinkDisplay(Activity activity) {
        // Pink window with pink thumb, used by themes 0 and 4.
        activity.findViewById(R.id.display).setBackgroundResource(R.drawable.comp_display_window_pink);
        ((SeekBar) activity.findViewById(R.id.seekBar)).setThumb(activity.getResources().getDrawable(R.drawable.my_progthumb_pink));
    }

    // 速度表示黄
    private static void setYellowDisplay(Activity activity) {
        // Yellow window with yellow thumb, used by themes 1 and 5.
        activity.findViewById(R.id.display).setBackgroundResource(R.drawable.comp_display_window_yellow);
        ((SeekBar) activity.findViewById(R.id.seekBar)).setThumb(activity.getResources().getDrawable(R.drawable.my_progthumb_yellow));
    }

    //プログレスバーダーク
    private static void setDarkProgressBar(Activity activity) {
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgressDrawable(activity.getResources().getDrawable(R.drawable.my_progressbar_dark));
    }
    //プログレスバー(default)
    private static void setProgressBar(Activity activity) {
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgressDrawable(activity.getResources().getDrawable(R.drawable.my_progressbar));
    }


    //黒文字
    private static void setBlackTextColors(Activity activity) {
        ((TextView) activity.findViewById(R.id.txMedia)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black)); //音声設定
        ((TextView) activity.findViewById(R.id.txPlayer)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black)); //Player
        ((TextView) activity.findViewById(R.id.txSkipSilence)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black)); //スキップ
        ((TextView) activity.findViewById(R.id.txA)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black)); //A
        ((TextView) activity.findViewById(R.id.txB)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black)); //B
        ((TextView) activity.findViewById(R.id.txSpeed)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black)); //速度
        ((TextView) activity.findViewById(R.id.txSpeedKeepOrUp)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black)); //速度持続
        ((TextView) activity.findViewById(R.id.txSpeedMax)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black)); //速度UP
        ((TextView) activity.findViewById(R.id.txtTimer)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black)); //タイマー
        ((TextView) activity.findViewById(R.id.txBassVoice)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black)); //Bass/voice
        ((TextView) activity.findViewById(R.id.txSeekStartTime)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black)); //再生時間
        ((TextView) activity.findViewById(R.id.txSeekEndTime)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black)); //トータル時間
        ((TextView) activity.findViewById(R.id.txtVolume)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black));// 音量
        ((TextView) activity.findViewById(R.id.txtStateSekVolume)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black));// 音量数値
        ((TextView) activity.findViewById(R.id.txtStereo)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black));// ステレオ
        ((TextView) activity.findViewById(R.id.txtL)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black));// ステレオ"L"
        ((TextView) activity.findViewById(R.id.txtStateSekL)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black));// ステレオ数値"L"
        ((TextView) activity.findViewById(R.id.txtR)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black));// ステレオ"R"
        ((TextView) activity.findViewById(R.id.txtStateSekR)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black));// ステレオ数値"R"
        activity.findViewById(R.id.v1).setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black));
        activity.findViewById(R.id.v2).setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black));
    }

    // 緑文字（灰背景用）
    private static void setGreenTextColors(Activity activity) {
        ((TextView) activity.findViewById(R.id.txMedia)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.green)); //音声設定
        ((TextView) activity.findViewById(R.id.txPlayer)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.green)); //Player
        ((TextView) activity.findViewById(R.id.txSkipSilence)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.green)); //スキップ
        ((TextView) activity.findViewById(R.id.txA)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.green)); //A
        ((TextView) activity.findViewById(R.id.txB)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.green)); //B
        ((TextView) activity.findViewById(R.id.txSpeed)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.green)); //速度
        ((TextView) activity.findViewById(R.id.txSpeedKeepOrUp)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.green)); //速度持続
        ((TextView) activity.findViewById(R.id.txSpeedMax)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.green)); //速度UP
        ((TextView) activity.findViewById(R.id.txtTimer)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.green)); //タイマー
        ((TextView) activity.findViewById(R.id.txBassVoice)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.green)); //Bass/voice
        ((TextView) activity.findViewById(R.id.txSeekStartTime)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.green)); //再生時間
        ((TextView) activity.findViewById(R.id.txSeekEndTime)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.green)); //トータル時間
        ((TextView) activity.findViewById(R.id.txtVolume)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.yellow));// 音量
        ((TextView) activity.findViewById(R.id.txtStateSekVolume)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.yellow));// 音量数値
        ((TextView) activity.findViewById(R.id.txtStereo)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.yellow));// ステレオ
        ((TextView) activity.findViewById(R.id.txtL)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.yellow));// ステレオ"L"
        ((TextView) activity.findViewById(R.id.txtStateSekL)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.yellow));// ステレオ数値"L"
        ((TextView) activity.findViewById(R.id.txtR)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.yellow));// ステレオ"R"
        ((TextView) activity.findViewById(R.id.txtStateSekR)).setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.yellow));// ステレオ数値"R"
        activity.findViewById(R.id.v1).setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.green));
        activity.findViewById(R.id.v2).setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.green));
    }

}
