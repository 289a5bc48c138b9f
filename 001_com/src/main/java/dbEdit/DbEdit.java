package dbEdit;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.system.SystemConf;

import gateway.Gateway;
import gateway.Testbank;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import skin.StdFrame;

/**
 * Base of the question-bank editor's handlers. The bank being edited is a LocalTest kept in the
 * session as "question.bank"; init() takes it from there.
 */
public abstract class DbEdit extends Gateway {

    /**
     * The folder of the question-bank editor's page templates.
     */
    public static final File DBEDIT = new File(SystemConf.MODULES, "dbEdit");

    /**
     * The name of a bank started empty.
     */
    static final String NEW_BANK_NAME = "New Question Bank";

    /**
     * The page being answered.
     */
    protected StdFrame fr;

    /**
     * The bank being edited, or null if there is none in the session.
     */
    protected LocalTest theTest;

    public void init() {
        super.init();
        Object qb = getSession().getAttribute("question.bank");
        theTest = (qb instanceof LocalTest) ? (LocalTest) qb : null;
    }

    /**
     * Starts an empty bank owned by the user's class and keeps it in the session as the bank
     * being edited.
     */
    protected void createNewTest() {
        try {
            theTest = new LocalTest(new BufferedInputStream(new ByteArrayInputStream(new byte[0])),
                                    new Testbank(NEW_BANK_NAME, null));
        } catch (IOException e) {
            // an empty stream reads without error
            die(MessageUtils.getMessage("DbEdit.Error.NewBank") + e.getMessage());
        }
        theTest.setOwner(getClassConf());
        getSession().setAttribute("question.bank", theTest);
    }

    /**
     * Goes back to the editor's question list.
     */
    protected abstract void menu();
}
