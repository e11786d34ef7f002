/*
 * Shows a list of FAQ entries as expandable groups, each a question row with exactly one answer
 * row beneath it. The expandable base adapter calls the create, bind and expand-change hooks.
 * Question holders are recorded in arrowHolders as they are created, so dispatchArrowState can
 * turn all of their arrows together, and it must run on the main thread. Each expand or collapse
 * reports to the optional expandListener whether every group is open, using areAllExpanded. Answer
 * text is rendered from HTML.
 */
package app.faq;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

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

import kotlin.Unit;

import pokercc.android.expandablerecyclerview.ExpandableAdapter;
import pokercc.android.expandablerecyclerview.ExpandableAdapter.ViewHolder;

import kotlin.jvm.functions.Function1;

/**
 * Faq Adapter
 */
public final class FaqAdapter extends ExpandableAdapter<ExpandableAdapter.ViewHolder> {

    /**
     * Backing list indexed directly by group position, so getGroupCount and both bind methods read
     * the same entries.
     */
    private ArrayList<FAQSelection> faqs;
    /**
     * Receives each question holder as onCreateGroupViewHolder makes it. Nothing in this class
     * removes entries, so every holder created so far gets rotateArrow calls.
     */
    private final ArrayList<ArrowRotatable> arrowHolders;

    /**
     * Optional; while null, expand changes notify nobody. It receives true only when
     * areAllExpanded finds every group open.
     */
    private Function1<? super Boolean, Unit> expandListener;

    /**
     * Instantiates a new Faq adapter.
     *
     * @param faqs FAQ question list
     */
    public FaqAdapter(ArrayList<FAQSelection> faqs, ArrayList<ArrowRotatable> list) {
        Intrinsics.checkNotNullParameter(faqs, "faqs");
        Intrinsics.checkNotNullParameter(list, "list");
        this.faqs = faqs;
        this.arrowHolders = list;
    }

    /**
     * Default-argument constructor: when bit 2 of mask is set, list counts as omitted and a new
     * empty list replaces it. For example, mask 2 uses a fresh ArrayList, while mask 0 keeps the
     * passed list.
     */
    public FaqAdapter(ArrayList faqs, ArrayList list, int mask, DefaultConstructorMarker marker) {
        this(faqs, (mask & 2) != 0 ? new ArrayList() : list);
    }

    /**
     * Checks groups in order and stops at the first collapsed one. With no groups the loop never
     * runs, so the result is true.
     */
    public final boolean areAllExpanded() {
        int size = this.faqs.size();

        for (int i = 0; i < size; ++i) {
            if (!this.isExpand(i)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Off the main looper this throws IllegalArgumentException, because rotateArrow starts view
     * animations. Otherwise it animates every recorded holder's arrow to the given state. It does
     * not change the adapter's own expand state, so arrows can disagree with isExpand until the
     * next full bind.
     */
    public final void dispatchArrowState(boolean expanded) {
        if (!Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            String message = "Must run on ui thread";
            throw new IllegalArgumentException(message.toString());
        } else {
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
    public int getChildCount(int position) {
        return 1;
    }

    @Override
    public int getGroupCount() {
        return this.faqs.size();
    }

    /**
     * position is the group index, so the single answer row shows faqs.get(position).
     * childPosition is not read because getChildCount is always 1.
     */
    @Override
    protected void onBindChildViewHolder(ViewHolder holder, int position, int childPosition, List<? extends Object> payloads) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(payloads, "payloads");
        FaqAnswerItemBinding binding = ((AnswerViewHolder) holder).getBinding();
        Object item = faqs.get(position);
        Intrinsics.checkNotNullExpressionValue(item, "get(...)");
        FAQSelection selection = (FAQSelection) item;
        // The flags overload of fromHtml exists only from API N on; older releases get the
        // single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            binding.answerText.setText(Html.fromHtml(selection.getAnswer(), 63));
        } else {
            binding.answerText.setText(Html.fromHtml(selection.getAnswer()));
        }
    }

    /**
     * Non-empty payloads mean a partial update, so the text and arrow are left as they are. A full
     * bind sets the question text and snaps the arrow, without animation, to match
     * isExpand(position).
     */
    @Override
    protected void onBindGroupViewHolder(ViewHolder holder, int position, boolean expanded, List<? extends Object> payloads) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(payloads, "payloads");
        if (payloads.isEmpty()) {
            QuestionViewHolder questionHolder = (QuestionViewHolder) holder;
            Object item = faqs.get(position);
            Intrinsics.checkNotNullExpressionValue(item, "get(...)");
            FAQSelection selection = (FAQSelection) item;
            questionHolder.getBinding().questionText.setText(selection.getQuestion());
            if (this.isExpand(position)) {
                // -180 means expanded and 0 collapsed, the same angles onGroupViewHolderExpandChange and
                // rotateArrow use.
                questionHolder.getBinding().arrowImage.setRotation(-180.0F);
            } else {
                questionHolder.getBinding().arrowImage.setRotation(0.0F);
            }

        }
    }

    /**
     * The casts to AnswerViewHolder and QuestionViewHolder in the bind and expand-change methods
     * expect holders made by these two factories.
     */
    @Override
    protected ViewHolder onCreateChildViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "viewGroup");
        FaqAnswerItemBinding binding = FaqAnswerItemBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(binding, "let(...)");
        return new AnswerViewHolder(binding);
    }

    @Override
    protected ViewHolder onCreateGroupViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "viewGroup");
        FaqQuestionItemBinding binding = FaqQuestionItemBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(binding, "let(...)");
        QuestionViewHolder holder = new QuestionViewHolder(binding);
        // Registration happens only at creation, so a holder that is reused for another group is
        // not added a second time.
        this.arrowHolders.add(holder);
        return holder;
    }

    /**
     * Both branches call the listener first, with the result of areAllExpanded, and then animate
     * the arrow over the duration supplied by the caller: to -180 when expanded and to 0 when
     * collapsed. For example, with three groups of which two are open, opening the third reports
     * true if isExpand already reflects it.
     */
    @Override
    protected void onGroupViewHolderExpandChange(ViewHolder holder, int position, long duration, boolean expanded) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        ImageView arrowImage = ((QuestionViewHolder) holder).getBinding().arrowImage;
        Intrinsics.checkNotNullExpressionValue(arrowImage, "arrowImage");
        if (expanded) {
            Function1<? super Boolean, Unit> listener = this.expandListener;
            if (listener != null) {
                listener.invoke(this.areAllExpanded());
            }

            ObjectAnimator.ofFloat(arrowImage, View.ROTATION, new float[]{-180.0F}).setDuration(duration).start();
        } else {
            Function1<? super Boolean, Unit> listener = this.expandListener;
            if (listener != null) {
                listener.invoke(this.areAllExpanded());
            }

            ObjectAnimator.ofFloat(arrowImage, View.ROTATION, new float[]{0.0F}).setDuration(duration).start();
        }

    }

    /**
     * Passing null stops notifications.
     */
    public final void setExpandListener(Function1<? super Boolean, Unit> expandListener) {
        this.expandListener = expandListener;
    }
}
