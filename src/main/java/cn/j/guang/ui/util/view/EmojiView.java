/*
 * Fragment that builds an emoji keyboard in code: a 180dp ViewPager with one grid page per emoji
 * set, above a row of two radio buttons. The pager and the radio group keep each other in sync. A
 * tap on a grid item inserts the emoji code into the bound EditText, with the image span already
 * applied, and replaces any selection. bindEditText must be called before the first item tap,
 * since onItemClick reads editText.
 */
package cn.j.guang.ui.util.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.j.guang.R;
import cn.j.guang.entity.emoji.EmojiBase;
import cn.j.guang.entity.emoji.EmojiGril;
import cn.j.guang.entity.emoji.EmojiMogu;
import cn.j.guang.entity.emoji.EmojiType;
import cn.j.guang.ui.fragment.EmojiGridFragment;

/**
 * 表情面板：每套表情一页（女孩、蘑菇），底部两个按钮切换。点中的表情以"[:" + 前缀 + 文字 + ":]"插入到
 * bindEditText 绑定的输入框的光标处，并在输入框里显示成图片（与 EmojiTextView 的格式相同）。
 */
public class EmojiView extends Fragment implements AdapterView.OnItemClickListener {

	private EditText editText;

	private ViewPager viewPager;

	private RadioGroup typeGroup;

	public void bindEditText(EditText editText) {
		this.editText = editText;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		float density = getResources().getDisplayMetrics().density;
		LinearLayout rootView = new LinearLayout(getActivity());
		rootView.setOrientation(LinearLayout.VERTICAL);

		viewPager = new ViewPager(getActivity());
		// FragmentPagerAdapter 要求 ViewPager 有id
		viewPager.setId(View.generateViewId());
		rootView.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (180 * density)));

		typeGroup = new RadioGroup(getActivity());
		// Fixed ids let the check calls and the listener below tell the two buttons apart.
		typeGroup.setId(R.id.emoji_type_group);
		typeGroup.setOrientation(LinearLayout.HORIZONTAL);
		typeGroup.addView(createTypeButton(R.id.emoji_type_girl, R.drawable.selector_emoji_type_girl),
				new RadioGroup.LayoutParams((int) (60 * density), (int) (40 * density)));
		typeGroup.addView(createTypeButton(R.id.emoji_type_mogu, R.drawable.selector_emoji_type_mogu),
				new RadioGroup.LayoutParams((int) (60 * density), (int) (40 * density)));
		rootView.addView(typeGroup, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return rootView;
	}

	private RadioButton createTypeButton(int id, int drawableRes) {
		RadioButton button = new RadioButton(getActivity());
		button.setId(id);
		// Null removes the radio circle, so only the selector background shows the checked state.
		button.setButtonDrawable(null);
		button.setBackgroundResource(drawableRes);
		return button;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				EmojiBase[] emojis;
				if (position == EmojiType.TYPE_MOGU) {
					// Each page gets an array built from the map's values, so emoji order follows
					// the map's iteration order; position TYPE_MOGU gets the mushroom set, and
					// every other position gets the girl set.
					emojis = EmojiMogu.map.values().toArray(new EmojiBase[0]);
				} else {
					emojis = EmojiGril.map.values().toArray(new EmojiBase[0]);
				}
				// This fragment is passed to each grid page along with its emoji array.
				return new EmojiGridFragment(emojis, EmojiView.this);
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Checking a button fires the listener below, which calls setCurrentItem with the
				// page already shown, so the two listeners do not loop.
				typeGroup.check(position == EmojiType.TYPE_MOGU ? R.id.emoji_type_mogu : R.id.emoji_type_girl);
			}
		});
		typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.emoji_type_mogu) {
					viewPager.setCurrentItem(EmojiType.TYPE_MOGU);
				} else {
					viewPager.setCurrentItem(EmojiType.TYPE_GIRL);
				}
			}
		});
		// Runs after both listeners are attached, so it also moves the pager to the girl page on
		// creation.
		typeGroup.check(R.id.emoji_type_girl);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		EmojiBase emoji = (EmojiBase) parent.getItemAtPosition(position);
		// Built as "[:" + prefix + text + ":]", the format EMOJI_PATTERN matches, so the inserted
		// code also renders later in an EmojiTextView.
		SpannableString code = new SpannableString("[:" + emoji.getPrefixEmoji() + emoji.getEmojiText() + ":]");
		EmojiTextView.addEmojis(editText.getContext(), code, (int) editText.getTextSize());
		// getSelectionStart and getSelectionEnd return -1 without a cursor, which is clamped to 0
		// here; min and max handle a selection made backwards, e.g. start 5 and end 2 replace
		// characters 2 to 5.
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		editText.getText().replace(Math.min(start, end), Math.max(start, end), code);
	}
}
