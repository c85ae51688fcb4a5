/*
 * Runs the bottom input bar of a post or comment editor: keyboard, picture grid, camera, emoji
 * panel and voice input, all acting on an EditText that the host supplies. The host must call
 * bindInputViews once the view is inflated, because that is when initViews finds the views and
 * wires the buttons; before that, most fields are null. Every button handler first calls
 * switchMode, which puts each icon back to its unselected image and hides the keyboard, the
 * picture grid and the emoji panel. The handler then highlights its own icon and opens its own
 * panel. Camera and picker results come back through onActivityResult, which refreshes the grid
 * and the picture-count badge.
 */
package cn.j.guang.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.ui.activity.CameraActivity;
import cn.zendador.ui.util.DialogUtil;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.SpeechUtil;
import cn.j.guang.ui.util.view.EmojiView;
import cn.j.guang.ui.util.view.PictureGridView;
import com.library.util.ScreenUtil;

import java.util.List;

public class SendContentFragment extends SchemeUrlFragment {

    private View rootView;

    private PictureGridView pictureGridView;

    /**
     * When true, the EditText height is never changed here; in the other mode it switches between
     * 35dp and 50dp.
     */
    public boolean commentMode;

    private ImageView keyboardButton;

    private ImageView addPicButton;

    private ImageView takePhotoButton;

    private ImageView soundButton;
    private ImageView emojiButton;
    private LinearLayout emojiLayout;

    LinearLayout buttonLayout;
    private EmojiView emojiView;

    private TextView imageCountText;

    private EditText editText;

    private LinearLayout optionalLayout;

    /**
     * Set once the user presses the add-picture or camera button, even if no picture ends up
     * chosen; nothing in this class clears it.
     */
    private boolean hasPicked = false;

    public List<String> getPicturePaths() {

        return pictureGridView.getPicturePaths();
    }

    public void resetPictures() {
        pictureGridView.reset();
        switchMode(false, false);
    }

    /**
     * INVISIBLE also counts as shown, because only GONE on both panels yields GONE.
     */
    public int getPanelVisibility() {
        if (pictureGridView.getVisibility() != View.GONE || emojiLayout.getVisibility() != View.GONE) {
            return View.VISIBLE;
        }
        return View.GONE;
    }

    public void setPanelVisibility(int visibility) {
        pictureGridView.setVisibility(visibility);
        emojiLayout.setVisibility(visibility);
    }

    /**
     * Hiding the bar shrinks a non-comment EditText to 35dp; any other visibility gives it 50dp.
     */
    public void setBottomBarVisibility(int visibility) {
        rootView.findViewById(R.id.bottom_bar).setVisibility(visibility);

        if (!commentMode) {
            if (visibility == View.GONE) {
                editText.getLayoutParams().height = ScreenUtil.dpToPx(35.0F);
            } else {
                editText.getLayoutParams().height = ScreenUtil.dpToPx(50.0F);
            }
        }
    }

    public boolean isPicked() {
        return hasPicked;
    }

    /**
     * Must run after onCreateView, since initViews reads rootView. It stores the host's views
     * first because the listeners it installs use editText and optionalLayout.
     */
    public void bindInputViews(EditText editText, LinearLayout optionalLayout, boolean commentMode) {
        this.editText = editText;
        this.optionalLayout = optionalLayout;
        this.commentMode = commentMode;
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.input_content_layout, null);
        return rootView;
    }

    public void hidePictures() {
        pictureGridView.hide();
    }

    /**
     * Static, so hosts can call it without a fragment; a null activity, a decor view not yet
     * created, or one without a window token leaves the keyboard as it is.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null)
            return;

        try {
            // peekDecorView does not force the decor view to be created, unlike getDecorView.
            View view = activity.getWindow().peekDecorView();
            if (view != null && view.getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * toggleSoftInput flips the current state rather than forcing it open; switchMode calls this
     * only right after hideKeyboard.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * openKeyboard highlights the keyboard icon, focuses the EditText and raises the keyboard.
     * needReset decides whether the picture-count badge may reappear.
     */
    public void switchMode(boolean openKeyboard,boolean needReset) {

        rootView.findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);

        keyboardButton.setImageResource(R.drawable.keyboed_post01);
        addPicButton.setImageResource(R.drawable.add_pic_post01);
        takePhotoButton.setImageResource(R.drawable.take_phone_post01);
        emojiButton.setImageResource(R.drawable.ic_cirlepost_postbtn_emoji_01);
        soundButton.setImageResource(R.drawable.ic_cirlepost_postbtn_sound_01);

        imageCountText.setVisibility(View.GONE);

        // With needReset and, say, 3 pictures chosen, the badge shows "3"; otherwise it stays
        // hidden from the line above.
        if (needReset && pictureGridView.getPicturePaths() != null
                && pictureGridView.getPicturePaths().size() != 0) {
            imageCountText.setText("" + pictureGridView.getPicturePaths().size());
            imageCountText.setVisibility(View.VISIBLE);
        }

        hidePictures();
        hideKeyboard(getActivity());

        emojiLayout.setVisibility(View.GONE);
        if (openKeyboard) {
            keyboardButton.setImageResource(R.drawable.keyboed_post02);
            editText.requestFocus();
            showKeyboard();
        }
        // Restores the 50dp height that setBottomBarVisibility(GONE) may have shrunk to 35dp.
        if (!commentMode) {
            editText.getLayoutParams().height = ScreenUtil.dpToPx(50.0F);
        }
    }

    public void openCamera() {
        Intent intent = new Intent(getActivity(), CameraActivity.class);
        // Request code 101 is the one onActivityResult treats as a camera result. Starting from
        // the fragment sends the result to this fragment's onActivityResult.
        startActivityForResult(intent, 101);
    }

    public void initViews() {
        // The height set below is a quarter of the screen width scaled by 144/270; e.g. width 1080
        // gives 270 × 144 / 270 = 144 px.
        buttonLayout = (LinearLayout) rootView.findViewById(R.id.layout_button);
        // 按钮栏高度按屏幕宽度的比例计算
        buttonLayout.getLayoutParams().height = (int) (ScreenUtil.getScreenWidth() / 4.0 * 144.0 / 270.0);


        imageCountText = (TextView) rootView.findViewById(R.id.img_numbers);
        imageCountText.setVisibility(View.GONE);
        pictureGridView = (PictureGridView) rootView.findViewById(R.id.add_picture_view);
        pictureGridView.setVisibility(View.GONE);
        pictureGridView.setFragment(this);
        // The emoji view is the <fragment> R.id.emoji_fragment inside input_content_layout; a
        // fragment inflated in this fragment's view belongs to the child fragment manager.
        emojiView = (EmojiView) getChildFragmentManager().findFragmentById(R.id.emoji_fragment);
        emojiLayout = (LinearLayout) rootView.findViewById(R.id.emoji_layout);
        emojiLayout.setVisibility(View.GONE);


        // Only ACTION_UP switches to keyboard mode. Returning false lets the EditText still handle
        // the touch itself, for focus and cursor placement.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtil.log("--->", "onTouch ");
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    switchMode(true, true);
                }
                return false;
            }
        });

        keyboardButton = (ImageView) rootView.findViewById(R.id.keyboed_post);
        addPicButton = (ImageView) rootView.findViewById(R.id.add_pic_post);
        takePhotoButton = (ImageView) rootView.findViewById(R.id.take_phone_pos);
        soundButton = (ImageView) rootView.findViewById(R.id.keyboed_sound);
        emojiButton = (ImageView) rootView.findViewById(R.id.keyboed_emoji);

        keyboardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchMode(true, true);

            }
        });

        addPicButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // needReset is false, so the count badge stays hidden while the grid itself is
                // open.
                switchMode(false, false);
                addPicButton.setImageResource(R.drawable.add_pic_post02);

                reloadPictures();

                hasPicked = true;
            }
        });

        takePhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchMode(false, true);

                takePhotoButton.setImageResource(R.drawable.take_phone_post02);
                // Limit of eight pictures: with 0–7 chosen the camera opens, at 8 a toast is shown
                // instead.
                if (pictureGridView.getPicturePaths().size() < 8) {
                    openCamera();
                    hideKeyboard(getActivity());
                } else {
                    DialogUtil.showToast("您已选择了八张图片.");
                }
                // Set on both branches, including when the limit blocked the camera.
                hasPicked = true;
            }
        });

        emojiButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchMode(false, true);
                emojiButton.setImageResource(R.drawable.ic_cirlepost_postbtn_emoji_02);
                emojiLayout.setVisibility(View.VISIBLE);
                // optionalLayout is optional; hosts that passed null simply get no extra layout
                // shown.
                if (optionalLayout != null) optionalLayout.setVisibility(View.VISIBLE);

                // Rebinds on every click, so the emoji panel always writes into the EditText most
                // recently passed to bindInputViews.
                emojiView.bindEditText(editText);
            }
        });

        soundButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchMode(false, true);

                soundButton.setImageResource(R.drawable.ic_cirlepost_postbtn_sound_02);
                // Any exception from starting voice input is only printed, so the bar stays in the
                // state switchMode left it in.
                try {
                    SpeechUtil.startVoiceInput(getActivity(), editText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void reloadPictures() {
        pictureGridView.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.log("onActivityResult", "fragment");
        // Any result, even for an unknown request code, brings the bottom bar back and resets the
        // EditText height.
        setBottomBarVisibility(View.VISIBLE);

        switch (requestCode) {
            case 15:
                // A null data, a missing type, or any type other than "take" all go to the grid's
                // own result handler.
                if (data == null || data.getType() == null || !"take".equals(data.getType())) {
                    pictureGridView.handleActivityResult(resultCode, data);
                    reloadPictures();
                } else if ("take".equals(data.getType())) {
                    reloadPictures();
                    // A "take" result adds a picture only with result code 200. The grid then gets
                    // both the normal result and the path from the "loadimagepath_take" extra.
                    if (resultCode == 200) {
                        String path = data.getStringExtra("loadimagepath_take");
                        LogUtil.log("-------拍照------path--------------", "" + path);
                        pictureGridView.handleActivityResult(resultCode, data);
                        pictureGridView.addPhotoResult(resultCode, path);
                    }
                }
                break;

            case 101:
                reloadPictures();
                // Code 200 from the camera carries the new file path in the "loadimagepath" extra;
                // other codes only reopen the grid.
                if (resultCode == 200) {
                    String path = data.getStringExtra("loadimagepath");
                    LogUtil.log("-------拍照------path--------------", "" + path);
                    pictureGridView.addPhotoResult(resultCode, path);
                }

                // Unlike request 15, this branch refreshes the count badge, e.g. showing "4" after
                // a fourth photo.
                if (pictureGridView.getPicturePaths() != null && pictureGridView.getPicturePaths().size() != 0) {
                    imageCountText.setText("" + pictureGridView.getPicturePaths().size());
                    imageCountText.setVisibility(View.VISIBLE);
                }

                break;
            default:

                break;
        }
        // After requests 15 and 101, reloadPictures has already shown the grid, so optionalLayout
        // is shown whenever the host supplied one.
        if (getPanelVisibility() == View.VISIBLE && optionalLayout != null)
            optionalLayout.setVisibility(View.VISIBLE);

        super.onActivityResult(requestCode, resultCode, data);

    }

}
