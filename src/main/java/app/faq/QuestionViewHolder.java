/*
 * Holds the question-row binding and also implements ArrowRotatable, so FaqAdapter can bind its
 * text and later animate its arrow from dispatchArrowState. The angles match the adapter's: -180
 * for expanded and 0 for collapsed.
 */
package app.faq;

import kotlin.jvm.internal.Intrinsics;

import android.animation.ObjectAnimator;
import android.view.View;

import app.binding.FaqQuestionItemBinding;

import pokercc.android.expandablerecyclerview.ExpandableAdapter;

/**
 * Faq Question ViewHolder
 */
final class QuestionViewHolder extends ExpandableAdapter.ViewHolder implements ArrowRotatable {
    public final FaqQuestionItemBinding getBinding() {
        return binding;
    }

    private final FaqQuestionItemBinding binding;

    public QuestionViewHolder(FaqQuestionItemBinding binding) {
        super(binding.getRoot());
        Intrinsics.checkNotNullParameter(binding, "binding");
        Intrinsics.checkNotNullExpressionValue(binding.getRoot(), "getRoot(...)");
        this.binding = binding;
    }

    /**
     * ObjectAnimator with a single value starts from the arrow's current rotation. Calling this
     * when the arrow is already at the target angle therefore produces no visible motion.
     */
    @Override
    public void rotateArrow(boolean isExpanded) {
        if (isExpanded) {
            // Fixed 300 ms here, unlike the adapter's onGroupViewHolderExpandChange, which takes the duration from its caller.
            ObjectAnimator.ofFloat(binding.arrowImage, View.ROTATION, -180F).setDuration(300).start();
        } else {
            ObjectAnimator.ofFloat(binding.arrowImage, View.ROTATION, 0.0F).setDuration(300).start();
        }
    }
}
