package cn.j.guang.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.j.guang.R;
import cn.j.guang.entity.emoji.EmojiBase;
import cn.j.guang.ui.adapter.EmojiAdapter;

public class EmojiGridFragment extends Fragment implements AdapterView.OnItemClickListener {

    private EmojiBase[] emojis;

    AdapterView.OnItemClickListener itemClickListener;

    /**
     * Empty constructor for the framework; a fragment it recreates takes its emojis from the
     * arguments and its click listener from the parent fragment.
     */
    public EmojiGridFragment() {

    }

    public EmojiGridFragment(EmojiBase[] emojis, AdapterView.OnItemClickListener itemClickListener) {
        this.emojis = emojis;
        this.itemClickListener = itemClickListener;
        Bundle args = new Bundle();
        args.putSerializable("emojis", emojis);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.emojicon_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GridView gridView = (GridView) view.findViewById(R.id.Emoji_GridView);

        if (emojis == null) {
            emojis = (EmojiBase[]) getArguments().getSerializable("emojis");
            itemClickListener = (AdapterView.OnItemClickListener) getParentFragment();
        }
        EmojiAdapter adapter = new EmojiAdapter(view.getContext(), emojis);
        gridView.setAdapter(adapter);

        // Clicks go to the listener given in the constructor (or the parent fragment), not to
        // this fragment's onItemClick.
        gridView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
