package configureTest.criterion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One criterion of an advanced policy: its rows are alternatives (any one must hold), and the
 * criteria of a policy must all hold.
 */
public class AndCriterionBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<OrCriterionBean> list = new ArrayList<OrCriterionBean>();

    /**
     * @return the rows, which the caller may change
     */
    public List<OrCriterionBean> getList() {
        return list;
    }
}
