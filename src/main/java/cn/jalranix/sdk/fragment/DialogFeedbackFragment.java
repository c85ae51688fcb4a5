/*
 * Bottom-sheet dialog that lets the user pick one feedback type from a scrolling wheel. It is
 * given the list of types, fills the wheel with their names, and preselects the first one. When
 * the confirm button is pressed, the current selectedType goes to the registered listener, and the
 * dialog then closes. The wheel listeners receive this fragment, so they can update selectedType
 * as the wheel moves.
 */
package cn.jalranix.sdk.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.jalranix.sdk.R;
import cn.jalranix.sdk.pojo.FeedbackType;
import cn.jalranix.sdk.view.dialog.WheelItemContainer;
import cn.jalranix.sdk.view.dialog.WheelView;

import java.util.ArrayList;
import java.util.List;

public class DialogFeedbackFragment extends DialogFragment implements View.OnClickListener{

    private WheelView wheelView;
    FeedbackTypeAdapter adapter;

    /**
     * Set to the first type when the list is filled, and stays null if the list is null or empty.
     */
    FeedbackType selectedType;
    private List<String> typeNames;
    List<FeedbackType> feedbackTypes;
    private FeedbackTypeListener callback;

    public DialogFeedbackFragment(List<FeedbackType> types) {
        feedbackTypes = types;
    }

    public DialogFeedbackFragment() {
    }

    /**
     * With a null or empty list, nothing is filled and the wheel gets no adapter.
     */
    private void populateTypes() {
        if (feedbackTypes != null && feedbackTypes.size() > 0) {
            typeNames = new ArrayList<String>();
            selectedType = feedbackTypes.get(0);
            for (int i = 0; i < feedbackTypes.size(); i++) {
                typeNames.add(feedbackTypes.get(i).getType());
            }
            setupWheel();
        }
    }

    /**
     * Every item view must be a TextView, and selected must be non-null. For example, with items
     * "A", "B", "C" and selected "B", B is set to 16sp and A and C to 14sp.
     */
    public static void highlightSelectedText(Context context, String selected, WheelItemContainer v) {
        ArrayList<View> tempList = v.getItemViews();
        final int count = tempList.size();
        for (int i = 0; i < count; i++) {
            TextView textView = (TextView) (tempList.get(i));
            if (selected.equals(textView.getText().toString())) {
                textView.setTextSize(16);
            } else {
                textView.setTextSize(14);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.ttg_dialog_feedback, null);
        // The dialog is shown before its window is adjusted. The window is then pinned to the
        // bottom with no padding, full width and content height.
        Dialog dialog = new Dialog(getActivity(), R.style.DialogType);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        // The views must be found before populateTypes, because setupWheel uses wheelView.
        initViews(view);
        populateTypes();
        return dialog;
    }

    private void initViews(View view) {
        wheelView = (WheelView) view.findViewById(R.id.wv_address_province);
        view.findViewById(R.id.ttg_ly_content).setOnClickListener(this);
        view.findViewById(R.id.btn_sure).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);

    }

    private void setupWheel() {
        adapter = new FeedbackTypeAdapter(this, getActivity(),
                typeNames, 0);
        // Shows five rows at a time, does not wrap around at the ends, and starts at index 0,
        // which matches the selectedType preset in populateTypes.
        wheelView.setVisibleItems(5);
        wheelView.setViewAdapter(adapter);
        wheelView.setCyclic(false);
        wheelView.setCurrentItem(0);
        wheelView.addChangingListener(new FeedbackWheelScrollListener(this));
        wheelView.addScrollingListener(new FeedbackWheelChangeListener(this));
    }


    @Override
    public void onClick(View v) {
        // A click on the content area, the cancel button or the confirm button always dismisses
        // the dialog. Only the confirm button reports selectedType, and only when a listener is
        // set.
        if (v.getId() == R.id.btn_sure) {
            if(callback!=null) {
                callback.onFeedbackTypeSelected(selectedType);
            }
        }
        dismiss();
    }

    public void setCallBackListener(FeedbackTypeListener listener) {
        callback = listener;
    }
}
