// Stand-in for the emoji panel of the emojicon library (com.rockerhieu.emojicon), called here by its obfuscated names.
package com.rockerhieu.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.b.a_2;
import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconsFragment extends Fragment {

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    /**
     * Only these eight emojis appear, in one grid; the library's panel pages many emojis by
     * category.
     */
    private static final String[] EMOJIS = {"\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE22", "\uD83D\uDC4D", "\uD83D\uDC4F", "\uD83D\uDE4F"};
    private OnEmojiconBackspaceClickedListener backspaceListener;
    private a_2 emojiconClickedListener;

    public void a(OnEmojiconBackspaceClickedListener listener) {
        backspaceListener = listener;
    }

    public void a(a_2 listener) {
        emojiconClickedListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(5);
        for (String e : EMOJIS) {
            TextView tv = new TextView(getContext());
            tv.setText(e);
            tv.setTextSize(24);
            tv.setOnClickListener(v -> { if (emojiconClickedListener != null) emojiconClickedListener.a(Emojicon.fromChars(e)); });
            grid.addView(tv);
        }
        TextView back = new TextView(getContext());
        back.setText("\u232B");
        back.setTextSize(24);
        back.setOnClickListener(v -> { if (backspaceListener != null) backspaceListener.onEmojiconBackspaceClicked(v); });
        grid.addView(back);
        return grid;
    }

    public static void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) return;
        // With no selection (-1) this inserts at position 0, where the library appends the emoji
        // instead.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0, emojicon.getEmoji().length());
    }

    public static void backspace(EditText editText) {
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
        editText.dispatchKeyEvent(event);
    }
}
