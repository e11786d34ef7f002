/*
 * Holds the inflated answer-row binding so the adapter can cast a child holder and write the
 * answer text into it. The constructor hands the binding's root view to the base holder.
 */
package app.faq;

import kotlin.jvm.internal.Intrinsics;

import app.binding.FaqAnswerItemBinding;

import pokercc.android.expandablerecyclerview.ExpandableAdapter;

/**
 * Faq Answer ViewHolder
 */
final class AnswerViewHolder extends ExpandableAdapter.ViewHolder {
    public final FaqAnswerItemBinding getBinding() {
        return binding;
    }

    private final FaqAnswerItemBinding binding;

    public AnswerViewHolder(FaqAnswerItemBinding binding) {
        super(binding.getRoot());
        Intrinsics.checkNotNullParameter(binding, "binding");
        Intrinsics.checkNotNullExpressionValue(binding.getRoot(), "getRoot(...)");
        this.binding = binding;
    }
}
