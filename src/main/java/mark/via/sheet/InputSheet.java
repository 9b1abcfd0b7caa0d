/*
 * Text input sheet that forwards each edit and the previous/next buttons to one InputListener. The
 * listener can be set before or after the view exists: setListener replays the current text when
 * the field is already there. onDestroyView sends an empty string before dropping the listener, so
 * the last text the listener sees from this view is empty.
 */
package mark.via.sheet;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.andriod.weici.senior.spad.R;

public class InputSheet extends BaseSheet {

    private InputListener listener;

    private EditText input;

    /**
     * Both button handlers do nothing while no listener is set; previous sends false, next sends
     * true.
     */
    private void onPrevClicked(View v)
    {
        if (listener != null)
            listener.onNavigate(false);
    }

    private void onNextClicked(View v)
    {
        if (listener != null)
            listener.onNavigate(true);
    }

    @Override
    protected View createContentView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        input = view.findViewById(R.id.bb);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null)
                    listener.onInputChanged(s.toString());
            }
        });

        view.findViewById(R.id.ba).setOnClickListener(this::onPrevClicked);
        view.findViewById(R.id.b_).setOnClickListener(this::onNextClicked);

    }

    public interface InputListener {
        void onNavigate(boolean next);
        void onInputChanged(String text);
    }

    /**
     * The previous listener gets no notice of its replacement. A listener set after onViewCreated
     * receives the field's text at once, so "abc" already typed is delivered immediately; before
     * the view exists nothing is sent.
     */
    public void setListener(InputListener listener) {
        this.listener = listener;
        if (listener != null && input != null)
            listener.onInputChanged(input.getText().toString());
    }

    @Override
    public void onDestroyView() {
        // Clearing the listener means a recreated view stays silent until setListener is called
        // again.
        if (listener != null)
        {
            listener.onInputChanged("");
            listener = null;
        }
        super.onDestroyView();
    }

}
