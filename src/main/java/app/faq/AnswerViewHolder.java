package app.faq;

import ae.l_2;

import app.binding.FaqAnswerItemBinding;

import pokercc.android.expandablerecyclerview.a_2.d_2;

/**
 * Faq Answer ViewHolder
 */
final class AnswerViewHolder extends d_2 {
    public final FaqAnswerItemBinding getBinding() {
        return binding;
    }

    private final FaqAnswerItemBinding binding;

    public AnswerViewHolder(FaqAnswerItemBinding binding) {
        // The binding root must be passed to super before anything else can run in the
        // constructor.
        super(binding.getRoot());
        l_2.e(binding, "binding");
        l_2.d(binding.getRoot(), "getRoot(...)");
        this.binding = binding;
    }
}
