/*
 * Builds the item-statistics report for the assignments selected in the search form, within the
 * class held by the session context. The gradebook service supplies per-item score rows and
 * response rows for the student role. ItemStatisticsUtil filters these rows by result type and
 * reduces them to maps keyed by assignment, group index and item index. execute then walks each
 * assignment's question groups and items, looks up those maps, and builds a tree of ISAsgn,
 * ISGroup and ISItem beans. The view reads this tree from the "dataList" request attribute.
 */
package com.tallezo.mapleta.gradebook.struts.action;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.gradebook.logic.ItemStatisticsUtil;
import com.tallezo.mapleta.gradebook.struts.actionform.ViewSearchForm;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.gradebook.IGradeBookServiceProvider;
import com.tallezo.mapleta.persistence.service.testrecord.ITestRecordServiceProvider;
import com.tallezo.mapleta.persistence.utils.TestRecordFilter;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.qbeditor.mathml.MathRenderer;
import com.tallezo.mapleta.qbeditor.mathml.RenderedInfo;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.Role;

import gateway.Assignment;
import gateway.ClassConf;
import gateway.QuestionGroup;
import gateway.QuestionRef;
import gateway.question.BrokenQuestion;
import gateway.question.Question;
import gateway.question.Version;
import gateway.question.random.Randomizer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ItemStatisticsAction extends Action
{
    private static Log log = LogFactory.getLog(ItemStatisticsAction.class);

    /**
     * Report node for one selected assignment; execute adds one ISGroup for each question group,
     * in the assignment's own order.
     */
    public static class ISAsgn
    {
        private AssignmentDTO asgn;
        private List<ISGroup> groups = new LinkedList<ISGroup>();
        /**
         * Set by execute when the test-record filter finds any record for this class and
         * assignment dated after the assignment's last modification.
         */
        private boolean showModifiedWarning = false;


        public boolean isShowModifiedWarning()
        {
            return showModifiedWarning;
        }

        public void setShowModifiedWarning(boolean showModifiedWarning)
        {
            this.showModifiedWarning = showModifiedWarning;
        }

        public AssignmentDTO getAsgn()
        {
            return asgn;
        }

        public void setAsgn(AssignmentDTO asgn)
        {
            this.asgn = asgn;
        }

        public List<ISGroup> getGroups()
        {
            return groups;
        }

        public void addGroup(ISGroup gr)
        {
            groups.add(gr);
        }
    }

    /**
     * One question group of an assignment, with one ISItem for each question reference, in the
     * group's own order, broken questions included.
     */
    public static class ISGroup
    {
        private ISItem item;
        private List<ISItem> items = new LinkedList<ISItem>();
        private String description;

        public String getDescription()
        {
            return description;
        }

        public void setDescription(String description)
        {
            this.description = description;
        }

        public List<ISItem> getItems()
        {
            return items;
        }

        public void addItem(ISItem it)
        {
            items.add(it);
        }

        public ISItem getItem()
        {
            return item;
        }

        public void setItem(ISItem item)
        {
            this.item = item;
        }

    }

    /**
     * One answer choice in a response breakdown: how many responses picked it, and the choice text
     * as rendered by MathRenderer.
     */
    public static class IRPair
    {

        private int number;
        private String choice;

        public IRPair(int number, String choice)
        {
            this.number = number;
            this.choice = choice;
        }

        public String getChoice()
        {
            return choice;
        }

        public void setChoice(String choice)
        {
            this.choice = choice;
        }

        public int getNumber()
        {
            return number;
        }

        public void setNumber(int number)
        {
            this.number = number;
        }

    }

    /**
     * Response breakdown for one multiple-choice or true/false item, built only by
     * populateResponseItem.
     */
    public static class IRItem
    {
        List<IRPair> numChoices = new ArrayList<IRPair>();
        Integer[] numbers = new Integer[0];
        private String imgUrl;
        /**
         * Largest count among the rendered pairs, or 0 when no pair was built.
         */
        private int max;

        public IRItem(List<IRPair> numChoices, Integer[] numbers, String url, int max)
        {
            this.numChoices = numChoices;
            this.numbers = numbers;
            this.imgUrl = url;
            this.max = max;
        }

        public Integer[] getNumbers()
        {
            return numbers;
        }

        public void setNumbers(Integer[] numbers)
        {
            this.numbers = numbers;
        }

        public List<IRPair> getNumChoices()
        {
            return numChoices;
        }

        public void setNumChoices(List<IRPair> numChoices)
        {
            this.numChoices = numChoices;
        }

        public String getImgUrl()
        {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl)
        {
            this.imgUrl = imgUrl;
        }

        public int getMax()
        {
            return max;
        }

        public void setMax(int max)
        {
            this.max = max;
        }


    }

    /**
     * One question's row in the report; when the item has no statistics data, the numeric fields
     * stay 0 and itemRef stays null.
     */
    public static class ISItem
    {
        private String description;
        private double average;
        private double dValue;
        private double pValue;
        private int count;
        private ItemStatisticsUtil.ISItemRef itemRef;
        private int correct;
        private int partial;
        private int incorrect;
        private IRItem irItem = null;
        private boolean essay = false;
        /**
         * execute fills i with the question reference's topic number and j with its question
         * number, for both broken and working questions.
         */
        private long i;
        private long j;

        public String getDescription()
        {
            return description;
        }

        public void setDescription(String description)
        {
            this.description = description;
        }

        public double getAverage()
        {
            return average;
        }

        public void setAverage(double average)
        {
            this.average = average;
        }

        public double getDValue()
        {
            return dValue;
        }

        public void setDValue(double value)
        {
            dValue = value;
        }

        public double getPValue()
        {
            return pValue;
        }

        public void setPValue(double value)
        {
            pValue = value;
        }

        public int getCount()
        {
            return count;
        }

        public void setCount(int count)
        {
            this.count = count;
        }

        public ItemStatisticsUtil.ISItemRef getItemRef()
        {
            return itemRef;
        }

        public void setItemRef(ItemStatisticsUtil.ISItemRef itemRef)
        {
            this.itemRef = itemRef;
        }

        public int getCorrect()
        {
            return correct;
        }

        public void setCorrect(int correct)
        {
            this.correct = correct;
        }

        public int getIncorrect()
        {
            return incorrect;
        }

        public void setIncorrect(int incorrect)
        {
            this.incorrect = incorrect;
        }

        public int getPartial()
        {
            return partial;
        }

        public void setPartial(int partial)
        {
            this.partial = partial;
        }

        public IRItem getIrItem()
        {
            return irItem;
        }

        public void setIrItem(IRItem irItem)
        {
            this.irItem = irItem;
        }

        public boolean isEssay()
        {
            return essay;
        }

        public void setEssay(boolean essay)
        {
            this.essay = essay;
        }

        public long getI()
        {
            return i;
        }

        public void setI(long i)
        {
            this.i = i;
        }

        public long getJ()
        {
            return j;
        }

        public void setJ(long j)
        {
            this.j = j;
        }


    }

    /**
     * Needs an existing session, because getSession(false) is passed straight to
     * Context.getContext. Forwards to "success" even when a service call fails; the failure is
     * printed and the affected list stays empty.
     */
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        ViewSearchForm vsf = (ViewSearchForm) form;
        Context cxt = Context.getContext(request.getSession(false));
        ClassDTO classDTO = cxt.getClassDTO();
        ClassConf cc = SystemConf.getClassConf(classDTO);

        String sort;
        // Result type 2 orders the query rows by ITEM_STATS_QUERY_ORDER_START; type 0, type 1 and
        // any other value use ITEM_STATS_QUERY_ORDER_SCORE.
        switch (vsf.getResultType())
        {

            case 2:
                sort = ItemStatisticsUtil.ITEM_STATS_QUERY_ORDER_START;
                break;
            case 0:
            default:
                sort = ItemStatisticsUtil.ITEM_STATS_QUERY_ORDER_SCORE;
                break;
        }

        IGradeBookServiceProvider gbkService = ServiceFactory.gradeBookService();

        ITestRecordServiceProvider trService = ServiceFactory.testRecordService();

        // Both statistics queries take the student role ordinal, narrowed to a short, so that rows
        // come only from that role.
        short student = (short) Role.STUDENT.getRoleOrdinal();


        Long[] assignmentIds = vsf.getAssignmentSelection();

        // Starts as an empty list so that when getItemStatistics throws, the later steps run on no
        // rows and do not fail.
        List<Object[]> data = new ArrayList<Object[]>();
        try
        {
            data = gbkService.getItemStatistics(classDTO.getCid(),assignmentIds,sort,student);
        }
        catch (ServiceProviderException e)
        {
            e.printStackTrace();
        }

        List<Object[]> responses = new ArrayList<Object[]>();
        try
        {
            responses = gbkService.getItemResponses(classDTO.getCid(),assignmentIds,sort,student);
        }
        catch (ServiceProviderException e)
        {
            e.printStackTrace();
        }
        // Both result sets are filtered with the same result type before any statistics are
        // computed, so data and responses1 describe the same selection of attempts.
        data = ItemStatisticsUtil.extractRelevantData(vsf.getResultType(), data);

        List<Object[]> responses1 = ItemStatisticsUtil.extractRelevantData(vsf.getResultType(), responses);

        // Both map and irMap are computed from data, and rMap from the filtered response rows. All
        // three are keyed by ISItemRef, so the lookups below must build keys in the same way.
        Map<ItemStatisticsUtil.ISItemRef, ItemStatisticsUtil.ISDataBean> map = ItemStatisticsUtil.computeItemStats(data);
        Map<ItemStatisticsUtil.ISItemRef, ItemStatisticsUtil.IRDataBean> irMap = ItemStatisticsUtil.computeItemResponseStats(data);
        Map<ItemStatisticsUtil.ISItemRef, Integer[]> rMap = ItemStatisticsUtil.computeMCItemResponses(responses1, cc);

        String msgFmtStr = MessageUtils.getMessage("label.itemStatistics.twisty.group");
        AssignmentDTO asgnArray[] = vsf.getAssignmentDTOSelection(classDTO);

        List<ISAsgn> dataList = new LinkedList<ISAsgn>();

        if (log.isDebugEnabled())
        {
            log.debug(new StringBuilder("Item Stats Analysis in class: ").append(classDTO.getName()).toString());
        }

        for (AssignmentDTO a : asgnArray)
        {

            // The ClassConf assignment supplies the question groups and the last-modified date;
            // the AssignmentDTO supplies the id used in the map keys.
            Assignment asgn = cc.getAssignment(a);

            ISAsgn isAsgn = new ISAsgn();

            // The node is added to the list before it is filled, so each selected assignment
            // appears even when it has no groups.
            dataList.add(isAsgn);

            isAsgn.setAsgn(a);

            if (log.isDebugEnabled())
            {
                log.debug(new StringBuilder("Analyzing stats for assignment: ").append(a.getName()).toString());
            }

            // Create a filter configured to return only test records matching the targeted
            // class and assignment, whose dateTaken fields are after the last modification date.
            TestRecordFilter fltr = new TestRecordFilter();
            fltr.add(classDTO);
            fltr.add(a);
            fltr.add(null, asgn.getLastModified());

            List records = new ArrayList();
            try
            {
                records = trService.getTestRecords(fltr, null);
            }
            catch (ServiceProviderException e)
            {
                e.printStackTrace();
            }
            // Any record taken after the last modification means the statistics mix attempts made
            // before and after the assignment changed.
            if (!records.isEmpty())
            {

                isAsgn.setShowModifiedWarning(true);
            }

            for (int i = 0; i < asgn.size(); i++)
            {
                QuestionGroup qgrp = asgn.getQuestionGroup(i);

                ISGroup isGroup = new ISGroup();
                // Group indexes are zero-based, but the default label is one-based: for i = 0,
                // msgFmtStr is formatted with 1. The default is used when the group has no
                // description of its own.
                String dfltDesc = MessageFormat.format(msgFmtStr, (i + 1));
                isGroup.setDescription(qgrp.getDescription(dfltDesc));
                isAsgn.addGroup(isGroup);
                for (int j = 0; j < qgrp.size(); j++)
                {
                    QuestionRef qref = qgrp.get(j);

                    String mode = qref.getQuestion().getMode();

                    ISItem isItem = new ISItem();
                    isItem.setDescription(qref.getDescription());
                    isItem.setI(qref.getTopicNumber());
                    isItem.setJ(qref.getQuestionNumber());

                    // Broken questions are listed without statistics
                    if (qref.getQuestion() instanceof BrokenQuestion)
                    {
                        isGroup.addItem(isItem);
                        continue;
                    }

                    // The key uses the zero-based group index i and item index j within assignment
                    // a, not the topic and question numbers stored on the item.
                    ItemStatisticsUtil.ISItemRef itemRef = new ItemStatisticsUtil.ISItemRef(a.getId(), i, j);

                    ItemStatisticsUtil.ISDataBean dataBean = map.get(itemRef);
                    ItemStatisticsUtil.IRDataBean irDataBean = irMap.get(itemRef);

                    // Result type 1 skips both the response breakdown and the essay flag, so for
                    // that type only the score statistics below are filled.
                    if (vsf.getResultType() !=1)
                    {
                        // Response counts are shown only for modes that contain NON_PERMUTE or
                        // TRUE_FALSE. A mode equal to "Essay" only marks the item as an essay, and
                        // other modes get neither.
                        if (mode.contains(ItemStatisticsUtil.NON_PERMUTE) || mode.contains(ItemStatisticsUtil.TRUE_FALSE))
                        {
                            isItem.setIrItem(populateResponseItem(rMap.get(itemRef), qref));

                        }
                            else if (mode.equals("Essay"))
                            {
                                isItem.setEssay(true);
                            }
                    }



                    // A null dataBean means no rows matched this item, so it keeps its defaults.
                    // When dataBean is present, irDataBean is read without a null check, so irMap
                    // must hold a key for every key in map.
                    if (dataBean != null)
                    {
                        isItem.setAverage(dataBean.getAverage());
                        isItem.setDValue(dataBean.getDValue());
                        isItem.setPValue(dataBean.getPValue());
                        isItem.setCount(dataBean.getCount());
                        isItem.setItemRef(itemRef);
                        isItem.setCorrect(irDataBean.getCorrect());
                        isItem.setIncorrect(irDataBean.getIncorrect());
                        isItem.setPartial(irDataBean.getPartial());
                    }

                    isGroup.addItem(isItem);
                }
            }
        }

        // The view reads the assignment tree under this attribute name.
        request.setAttribute("dataList", dataList);

        return mapping.findForward("success");

    }

    /**
     * Pairs each response count with its answer choice, rendered through the question's
     * randomization and MathRenderer. Returns null for a null or empty count array, or when
     * rendering any choice throws.
     */
    private IRItem populateResponseItem(Integer[] nums, QuestionRef qref)
    {
        if (nums == null || nums.length == 0)
        {
            return null;
        }
        Question qu = qref.getQuestion();
        // The answer choices are read only after the question is initialized, in case it was
        // loaded incomplete.
        if (!qu.isComplete())
        {
            qu.initialize();
        }
        String[] choices = qu.getAnswer();
        Version v = qu.getVersion();
        List<IRPair> irPairs = new ArrayList<IRPair>();
        int max = 0; // max # of responses
        // Stops at the shorter of the two arrays. For example, counts {3, 7, 2} and four choices
        // give three pairs and a max of 7, while the full counts array is still stored as numbers.
        for (int i = 0; i < nums.length && i < choices.length; i++)
        {
            try
            {
                // Each choice text goes through the question version's randomization before it is
                // parsed, and the rendered text is taken from RenderedInfo.getQuestion.
                String randChoice = Randomizer.randomize(choices[i], v.getRandomization(), 0);
                RenderedInfo ri = MathRenderer.parse(randChoice, 0);
                IRPair irPair = new IRPair(nums[i], ri.getQuestion());
                if (nums[i] > max)
                {
                    max = nums[i];
                }
                irPairs.add(irPair);
            }
            catch (Exception e)
            {
                // A failure on any single choice drops the whole breakdown, so the item is shown
                // without response counts rather than with only some of its choices.
                return null;
            }
        }
        return new IRItem(irPairs, nums, "", max);
    }
}
