package app.faq;

import ae.l_2;

import android.animation.ObjectAnimator;
import android.view.View;

import app.binding.FaqQuestionItemBinding;

import pokercc.android.expandablerecyclerview.a_2.d_2;

/**
 * Faq Question ViewHolder
 */
final class QuestionViewHolder extends d_2 implements ArrowRotatable {
    public final FaqQuestionItemBinding getBinding() {
        return binding;
    }

    private final FaqQuestionItemBinding binding;

    public QuestionViewHolder(FaqQuestionItemBinding binding) {
        super(binding.getRoot());
        l_2.e(binding, "binding");
        l_2.d(binding.getRoot(), "getRoot(...)");
        this.binding = binding;
    }

    @Override
    public void rotateArrow(boolean isExpanded) {
        if (isExpanded) {
            // Fixed 300 ms here, unlike the adapter's X, which takes the duration from its caller.
            ObjectAnimator.ofFloat(binding.arrowImage, View.ROTATION, -180F).setDuration(300).start();
        } else {
            ObjectAnimator.ofFloat(binding.arrowImage, View.ROTATION, 0.0F).setDuration(300).start();
        }
    }
}
