package app.faq;

import ae.g_2;

import android.animation.ObjectAnimator;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.studio.vault.data.models.FAQSelection;

import app.binding.FaqAnswerItemBinding;
import app.binding.FaqQuestionItemBinding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import md.s_2;

import pokercc.android.expandablerecyclerview.a_2;
import pokercc.android.expandablerecyclerview.a_2.d_2;

import zd.l_2;

/**
 * Faq Adapter
 */
public final class FaqAdapter extends a_2<a_2.d_2> {

    /**
     * One group per FAQ entry; each group has exactly one answer child.
     */
    private ArrayList<FAQSelection> faqs;
    /**
     * Every question holder created by this adapter; it only ever grows here.
     */
    private final ArrayList<ArrowRotatable> arrowHolders;

    private l_2<? super Boolean, s_2> expandListener;

    /**
     * Instantiates a new Faq adapter.
     *
     * @param faqs FAQ question list
     */
    public FaqAdapter(ArrayList<FAQSelection> faqs, ArrayList<ArrowRotatable> list) {
        ae.l_2.e(faqs, "faqs");
        ae.l_2.e(list, "list");
        this.faqs = faqs;
        this.arrowHolders = list;
    }

    public FaqAdapter(ArrayList faqs, ArrayList list, int mask, g_2 marker) {
        // When bit value 2 is set in mask, the passed list is replaced by an empty one: mask 2
        // gives a new list, mask 0 keeps it.
        this(faqs, (mask & 2) != 0 ? new ArrayList() : list);
    }

    public final boolean areAllExpanded() {
        // An empty FAQ list counts as all expanded.
        int size = this.faqs.size();

        for (int i = 0; i < size; ++i) {
            if (!this.L(i)) {
                return false;
            }
        }

        return true;
    }

    public final void dispatchArrowState(boolean expanded) {
        // Off the main looper this throws before any arrow turns.
        if (!ae.l_2.a(Looper.myLooper(), Looper.getMainLooper())) {
            String message = "Must run on ui thread";
            throw new IllegalArgumentException(message.toString());
        } else {
            // Reaches every holder created so far, including ones not currently on screen.
            Iterator iterator = this.arrowHolders.iterator();

            while (iterator.hasNext()) {
                Object next = iterator.next();
                ArrowRotatable holder = (ArrowRotatable) next;
                holder.rotateArrow(expanded);
            }

        }
    }

    // Each question has a single answer row.
    @Override
    public int D(int position) {
        return 1;
    }

    @Override
    public int H() {
        return this.faqs.size();
    }

    @Override
    protected void O(d_2 holder, int position, int childPosition, List<? extends Object> payloads) {
        ae.l_2.e(holder, "holder");
        ae.l_2.e(payloads, "payloads");
        FaqAnswerItemBinding binding = ((AnswerViewHolder) holder).getBinding();
        Object item = faqs.get(position);
        ae.l_2.d(item, "get(...)");
        FAQSelection selection = (FAQSelection) item;
        // The flags overload of fromHtml exists only from API 24.
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            binding.answerText.setText(Html.fromHtml(selection.getAnswer(), 63));
        } else {
            binding.answerText.setText(Html.fromHtml(selection.getAnswer()));
        }
    }

    @Override
    protected void P(d_2 holder, int position, boolean expanded, List<? extends Object> payloads) {
        ae.l_2.e(holder, "holder");
        ae.l_2.e(payloads, "payloads");
        // Non-empty payloads leave text and arrow as they are; a full bind sets the arrow without
        // animation.
        if (payloads.isEmpty()) {
            QuestionViewHolder questionHolder = (QuestionViewHolder) holder;
            Object item = faqs.get(position);
            ae.l_2.d(item, "get(...)");
            FAQSelection selection = (FAQSelection) item;
            questionHolder.getBinding().questionText.setText(selection.getQuestion());
            if (this.L(position)) {
                // -180 means expanded and 0 collapsed, the same angles X and rotateArrow use.
                questionHolder.getBinding().arrowImage.setRotation(-180.0F);
            } else {
                questionHolder.getBinding().arrowImage.setRotation(0.0F);
            }

        }
    }

    @Override
    protected d_2 S(ViewGroup viewGroup, int viewType) {
        ae.l_2.e(viewGroup, "viewGroup");
        FaqAnswerItemBinding binding = FaqAnswerItemBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
        ae.l_2.d(binding, "let(...)");
        return new AnswerViewHolder(binding);
    }

    @Override
    protected d_2 T(ViewGroup viewGroup, int viewType) {
        ae.l_2.e(viewGroup, "viewGroup");
        FaqQuestionItemBinding binding = FaqQuestionItemBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
        ae.l_2.d(binding, "let(...)");
        QuestionViewHolder holder = new QuestionViewHolder(binding);
        // Registered so dispatchArrowState can rotate this holder later.
        this.arrowHolders.add(holder);
        return holder;
    }

    @Override
    protected void X(d_2 holder, int position, long duration, boolean expanded) {
        ae.l_2.e(holder, "holder");
        ImageView arrowImage = ((QuestionViewHolder) holder).getBinding().arrowImage;
        ae.l_2.d(arrowImage, "arrowImage");
        // Both branches report areAllExpanded to the listener before the arrow animates.
        if (expanded) {
            l_2<? super Boolean, s_2> listener = this.expandListener;
            if (listener != null) {
                listener.j(this.areAllExpanded());
            }

            ObjectAnimator.ofFloat(arrowImage, View.ROTATION, new float[]{-180.0F}).setDuration(duration).start();
        } else {
            l_2<? super Boolean, s_2> listener = this.expandListener;
            if (listener != null) {
                listener.j(this.areAllExpanded());
            }

            ObjectAnimator.ofFloat(arrowImage, View.ROTATION, new float[]{0.0F}).setDuration(duration).start();
        }

    }

    /**
     * Passing null stops expand notifications.
     */
    public final void setExpandListener(l_2<? super Boolean, s_2> expandListener) {
        this.expandListener = expandListener;
    }
}
