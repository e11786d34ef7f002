/*
 * Shows a help screen of thirteen fixed question-and-answer pairs in a list, with a toolbar button
 * that expands or collapses every answer at once. onCreateView inflates the binding, then
 * onViewCreated calls initViews, which builds the entries from string resources, hands them to a
 * FaqAdapter and wires the back and toggle buttons. The expanded flag is shared by the adapter's
 * expand listener and onClick. It decides which icon the toggle shows and whether the next tap
 * expands or collapses.
 */
package app.faq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.storevn.applock.R
import com.studio.vault.data.models.FAQSelection
import app.binding.FragmentFaqBinding
import app.mvp.BaseFragment
import app.mvp.MvpView

class FaqFragment : BaseFragment<MvpView<*>>(), View.OnClickListener {
    /**
     * True while the toggle shows the collapse icon. Both the adapter's expand listener and
     * onClick write it, so it follows the last state reported to or read from the adapter.
     */
    private var expanded = false
    /**
     * Assigned in onCreateView. Because the property is lateinit, any use before that, such as
     * calling initViews early, throws.
     */
    private lateinit var mBinding: FragmentFaqBinding
    /**
     * Rebuilt on every read, so each access reads the string resources again and returns a new
     * list. The order of entries here is the order shown on screen.
     */
    private val faqList: ArrayList<FAQSelection>
        get() {
            val faqs = ArrayList<FAQSelection>()
            val question1 = getString(R.string.faq_question_1)
            // Answers 1, 2, 3, 6, 9 and 13 come from builders that join several resource strings
            // into one HTML paragraph. The rest are single resource strings.
            val answer1 = buildAnswer1()
            faqs.add(FAQSelection(question1, answer1))
            val question2 = getString(R.string.faq_question_2)
            val answer2 = buildAnswer2()
            faqs.add(FAQSelection(question2, answer2))
            val question3 = getString(R.string.faq_question_3)
            val answer3 = buildAnswer3()
            faqs.add(FAQSelection(question3, answer3))
            val question4 = getString(R.string.faq_question_4)
            val answer4 = getString(R.string.faq_answer_4)
            faqs.add(FAQSelection(question4, answer4))
            val question5 = getString(R.string.faq_question_5)
            val answer5 = getString(R.string.faq_answer_5)
            faqs.add(FAQSelection(question5, answer5))
            val question6 = getString(R.string.faq_question_6)
            val answer6 = buildAnswer6()
            faqs.add(FAQSelection(question6, answer6))
            val question7 = getString(R.string.faq_question_7)
            val answer7 = getString(R.string.faq_answer_7)
            faqs.add(FAQSelection(question7, answer7))
            val question8 = getString(R.string.faq_question_8)
            val answer8 = getString(R.string.faq_answer_8)
            faqs.add(FAQSelection(question8, answer8))
            val question9 = getString(R.string.faq_question_9)
            val answer9 = buildAnswer9()
            faqs.add(FAQSelection(question9, answer9))
            val question10 = getString(R.string.faq_question_10)
            val answer10 = getString(R.string.faq_answer_10)
            faqs.add(FAQSelection(question10, answer10))
            val question11 = getString(R.string.faq_question_11)
            val answer11 = getString(R.string.faq_answer_11)
            faqs.add(FAQSelection(question11, answer11))
            val question12 = getString(R.string.faq_question_12)
            val answer12 = getString(R.string.faq_answer_12)
            faqs.add(FAQSelection(question12, answer12))
            val question13 = getString(R.string.faq_question_13)
            val answer13 = buildAnswer13()
            faqs.add(FAQSelection(question13, answer13))
            return faqs
        }

    /**
     * The clicked view is ignored, and navigation always goes back through the host activity.
     */
    private fun onNavigationClick(view: View?) {
        baseActivity.onBackPressed()
    }

    /**
     * Wraps the five parts in a left-aligned paragraph separated by line breaks, with a fixed web
     * link placed between the first and second part.
     */
    private fun buildAnswer1(): String {
        return "<p style=\"text-align:left;\">" + getString(R.string.faq_answer_1_1) + "" +
                "<br>https://play.google.com/store/account/subscriptions<br>" + getString(R.string.faq_answer_1_2) +
                "<br>" + getString(R.string.faq_answer_1_3)+"<br>"+getString(R.string.faq_answer_1_4)+"<br>"+getString(R.string.faq_answer_1_5) + "</p>"
    }

    /**
     * Two parts split by a line break, plus a trailing line break before the paragraph closes.
     * Answers 3, 6 and 9 use the same shape.
     */
    private fun buildAnswer13(): String {
        return "<p style=\"text-align:left;\">" + getString(R.string.faq_answer_13_1) + "" +
                "<br>" + getString(R.string.faq_answer_13_2) +
                "<br></p>"
    }

    /**
     * Six resource parts, each on its own line inside one left-aligned paragraph.
     */
    private fun buildAnswer2(): String {
        return "<p style=\"text-align:left;\">" + getString(R.string.faq_answer_2_1) + "" +
                "<br>" + getString(R.string.faq_answer_2_2) +
                "<br>" + getString(R.string.faq_answer_2_3) +
                "<br>" + getString(R.string.faq_answer_2_4) +
                "<br>" + getString(R.string.faq_answer_2_5) +
                "<br>" + getString(R.string.faq_answer_2_6) + "</p>"
    }

    private fun buildAnswer3(): String {
        return "<p style=\"text-align:left;\">" + getString(R.string.faq_answer_3_1) + "" +
                "<br>" + getString(R.string.faq_answer_3_2) +
                "<br></p>"
    }

    private fun buildAnswer6(): String {
        return "<p style=\"text-align:left;\">" + getString(R.string.faq_answer_6_1) + "" +
                "<br>" + getString(R.string.faq_answer_6_2) +
                "<br></p>"
    }

    private fun buildAnswer9(): String {
        return "<p style=\"text-align:left;\">" + getString(R.string.faq_answer_9_1) + "" +
                "<br>" + getString(R.string.faq_answer_9_2) +
                "<br></p>"
    }

    /**
     * Runs after onCreateView, so mBinding is already set when initViews uses it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    fun initViews() {
        mBinding.toolbar.setNavigationOnClickListener { onNavigationClick(it) }
        mBinding.ivToolbarExpand.setOnClickListener(this)
        mBinding.rvFaq.setLayoutManager(LinearLayoutManager(mBinding.rvFaq.getContext()))
        val faqList = this.faqList
        // The adapter receives the entries and an empty second list, whose use is decided inside
        // FaqAdapter.
        val faqAdapter = FaqAdapter(faqList, ArrayList())
        // When the adapter reports a change, the flag and the toolbar icon are updated together,
        // so the next tap on the toggle goes the opposite way.
        faqAdapter.setExpandListener { expanded ->
            this@FaqFragment.expanded = expanded
            if (expanded) mBinding.ivToolbarExpand.setImageResource(R.drawable.ic_collapse) else mBinding.ivToolbarExpand.setImageResource(
                R.drawable.ic_expand
            )
        }
        mBinding.rvFaq.adapter = faqAdapter
        // Made visible only after the adapter is attached, which onClick relies on because it
        // casts the list's adapter to FaqAdapter.
        mBinding.ivToolbarExpand.visibility = View.VISIBLE
    }

    override fun onClick(v: View) {
        // Any other view id falls through with no effect.
        if (v.id == mBinding.ivToolbarExpand.id) {
            // When expanded, the tap collapses all and shows the expand icon. Otherwise it expands
            // all and shows the collapse icon. Either way, dispatchArrowState passes the new state
            // to the adapter.
            if (expanded) {
                mBinding.ivToolbarExpand.setImageResource(R.drawable.ic_expand)
                val faqAdapter = mBinding.rvFaq.getExpandableAdapter() as FaqAdapter
                faqAdapter.collapseAll()
                faqAdapter.dispatchArrowState(false)
            } else {
                mBinding.ivToolbarExpand.setImageResource(R.drawable.ic_collapse)
                val faqAdapter = mBinding.rvFaq.getExpandableAdapter() as FaqAdapter
                faqAdapter.expandAll()
                faqAdapter.dispatchArrowState(true)
            }
            // Read back after the branch: the adapter's expand listener may already have set it.
            expanded = (mBinding.rvFaq.getExpandableAdapter() as FaqAdapter).areAllExpanded()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        mBinding = FragmentFaqBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    companion object {
        /**
         * Attaches an empty argument bundle, and the fragment reads no arguments.
         */
        fun newInstance(): FaqFragment {
            val args = Bundle()
            val fragment = FaqFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
