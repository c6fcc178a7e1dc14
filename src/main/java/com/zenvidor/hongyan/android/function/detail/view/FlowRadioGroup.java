/*
 * Keeps a single RadioButton checked among all the buttons inside this vertical layout, even when
 * they sit inside nested rows. Each child passed to addView is walked recursively, and every
 * RadioButton found gets the shared childListener. A button that is already checked at that moment
 * becomes the current one. When the user checks a button, setCheckedButton unchecks the previous
 * one and the listener gets the new id. Only addView walks the tree, so a button must already be
 * in its row when the row is added here.
 */
package com.zenvidor.hongyan.android.function.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A vertical RadioGroup whose RadioButtons may sit at any depth (e.g. two per row): checking one
 * unchecks the others in the group.
 */
public class FlowRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(FlowRadioGroup group, int checkedId);
    }

    private OnCheckedChangeListener listener;
    private RadioButton checkedButton;
    /**
     * True only while setCheckedButton unchecks the old button, so childListener ignores that
     * change made by the code.
     */
    private boolean updating = false;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Uncheck events are dropped and only a newly checked button moves the selection, so
            // the listener fires once per choice rather than once for each of the two buttons.
            if (updating || !isChecked) {
                return;
            }
            setCheckedButton((RadioButton) buttonView);
            if (listener != null) {
                listener.onCheckedChanged(FlowRadioGroup.this, buttonView.getId());
            }
        }
    };

    public FlowRadioGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Binding runs before the child is attached, so buttons checked in XML are picked up at
        // once. If two are checked, for example both buttons in one row, the later one wins and
        // unchecks the first.
        bindButtons(child);
        super.addView(child, index, params);
    }

    @Override
    public void removeAllViews() {
        // Forgets the checked button so that the next check does not uncheck a button that is no
        // longer in this group.
        checkedButton = null;
        super.removeAllViews();
    }

    private void bindButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            // Replaces any change listener the button already had.
            button.setOnCheckedChangeListener(childListener);
            if (button.isChecked()) {
                setCheckedButton(button);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindButtons(group.getChildAt(i));
            }
        }
    }

    private void setCheckedButton(RadioButton button) {
        updating = true;
        // Checking the button that is already current leaves it checked.
        if (checkedButton != null && checkedButton != button) {
            checkedButton.setChecked(false);
        }
        updating = false;
        checkedButton = button;
    }
}
