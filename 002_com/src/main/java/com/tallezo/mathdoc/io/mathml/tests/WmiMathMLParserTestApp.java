package com.tallezo.mathdoc.io.mathml.tests;

import com.tallezo.client.JavaCallbackListener;
import com.tallezo.client.KernelAdapter;
import com.tallezo.client.KernelConnection;
import com.tallezo.client.KernelConnectionEvent;
import com.tallezo.client.KernelConnectionListener;
import com.tallezo.client.KernelEvent;
import com.tallezo.client.KernelInterfacePropertiesChangeAdapter;
import com.tallezo.client.KernelProxy;
import com.tallezo.client.MapleServerSocket;
import com.tallezo.client.SetGetHandler;
import com.tallezo.mathdoc.controller.WmiIndexedViewFactory;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.exception.WmiParseException;
import com.tallezo.mathdoc.io.mathml.WmiMathMLImportParser;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.view.WmiMathMLDocumentView;
import com.tallezo.util.commandlineoptions.AbstractOptionHandler;
import com.tallezo.util.commandlineoptions.CommandOptionException;
import com.tallezo.util.commandlineoptions.CommandOptionParser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.WindowConstants;

/**
 * A GUI to test the MathML parser.
 *
 */
public class WmiMathMLParserTestApp extends KernelAdapter
    implements KernelConnectionListener {

    /**
     * The entries are compared against file names only, never against paths.
     */
    private static ArrayList skipFiles = new ArrayList();
    // test files that are left out of the test suite
    static {
        skipFiles.add("mpadded12.mml");
        skipFiles.add("mfracZComp1.mml");
        skipFiles.add("table1.mml");
    }

    private KernelConnection kernelConnection = null;
    private int kernelID = -999;

    /**
     * Stores the MathML document
     */
    private WmiMathDocumentModel doc;

    /**
     * View of loaded document
     */
    private WmiMathMLDocumentView view;

    private SetGetHandler setGetHandler;

    /**
     * Test suite of input files.
     */
    private static ArrayList presentationInputFiles;
    private static ArrayList contentInputFiles;

    /**
     * Currently selected set of input files for the test suite.
     */
    private static ArrayList currentInputFiles;

    /**
     * List of test suite files that are failing
     */
    private static ArrayList incorrectFiles;

    /**
     * Index of the currently displayed input file.
     */
    private static int currentFileCounter;


    private static ViewTestFrame testFrame;



    public KernelConnection getConnection() {
        return kernelConnection;
    }

    public int getKernelID() {
        return kernelID;
    }

    public void restart() {
        // A fresh KernelAdapter receives the result, so restart output never reaches this object's
        // processChar or processError.
        KernelProxy.getInstance().evaluate(this.getKernelID(), new KernelAdapter(), "restart;");
    }


    public void processConnection(final KernelConnectionEvent event) {

        // Only kernel state 1 triggers the gc() evaluation. Because this object is passed as the
        // listener, its output and errors come back through processChar and processError.
        if (event.getKernelState() == 1) {

            KernelProxy.getInstance().evaluate(this.getKernelID(), this, "gc();");
        }
    }

    public void processDisconnection(KernelConnectionEvent event) {
    }

    /**
     * Stores the kernel connection and registers a listener for interface property changes.
     *
     * @param kernelConnection the Java interface to the Kernel
     */
    public void setConnection(KernelConnection kernelConnection) {
        this.kernelConnection = kernelConnection;
        this.kernelConnection.getInterfaceProperties().addChangeListener(new KernelInterfacePropertiesChangeAdapter());
    }

    /**
     * The kernel callbacks write to the static testFrame, so they require main to have created the
     * frame first.
     */
    public boolean processError(KernelEvent kernelEvent) {
        // setForeground recolours the whole text area, including text appended earlier. Appended
        // text gets no separating newline.
        testFrame.getMathMLArea().setForeground(Color.RED);
        testFrame.getMathMLArea().append(kernelEvent.getText());
        return true;
    }

    public boolean processJava(KernelEvent kernelEvent) {
        return JavaCallbackListener.processJava(kernelEvent);
    }

    public boolean processChar(KernelEvent kernelEvent) {
        testFrame.getMathMLArea().setForeground(Color.BLACK);
        // Only the data of the first child of the event's dag is shown.
        testFrame.getMathMLArea().append(kernelEvent.getDag().getChild(0).getData());
        return true;
    }

    public boolean processSet(KernelEvent kernelEvent) {

        setGetHandler.processSetHandler(kernelEvent);
        return true;
    }

    public boolean processGet(KernelEvent kernelEvent) {

        setGetHandler.processGetHandler(kernelEvent);
        return true;
    }

    /*
     * Creates and initializes the test app
     */
    public WmiMathMLParserTestApp() {

        // The model is read-only to edits; parseMathML takes a write lock to replace its content.
        doc = new WmiMathDocumentModel();
        // by default the model should not be editable
        doc.setReadOnly(true);

        WmiIndexedViewFactory factory = new WmiIndexedViewFactory();

        view = new WmiMathMLDocumentView(doc, factory);

        this.setGetHandler = new SetGetHandler(this);

        // This reads TestSuiteDirHandler.testSuiteDir, so main must parse the command line before
        // constructing the app. The subfolders are joined with the platform's separator. If the
        // option was never given, the path becomes "null/Presentation", listFiles returns null and
        // the list is empty.
        presentationInputFiles = findTestFiles(TestSuiteDirHandler.testSuiteDir + File.separator + "Presentation");
        contentInputFiles = findTestFiles(TestSuiteDirHandler.testSuiteDir + File.separator + "Content");

        // Holds relative file names marked through the Incorrect button, for this run only.
        incorrectFiles = new ArrayList();

    }

    /**
     * Walks through the test suite directory collecting the MathML input files in a list for input
     * to the parser.
     */
    private ArrayList findTestFiles(String fileName) {
        ArrayList inputFiles = new ArrayList();

        File dir = new File(fileName);
        // listFiles returns null when the path is not a readable directory, and the result is then
        // an empty list. The order of entries depends on the file system.
        File[] files = dir.listFiles();

        if (files != null) {

            for (int i = 0; i < files.length; i++) {

                if (files[i].isDirectory()) {
                    // recursively find files in the subdirectory
                    inputFiles.addAll(findTestFiles(files[i].getAbsolutePath()));

                }
                else {
                    String name = files[i].getName();
                    // The match is on the bare, case-sensitive file name. A skipped name is
                    // therefore dropped in every subdirectory, and ".MML" files are ignored.
                    if (name.endsWith(".mml") && !skipFiles.contains(name)) {
                        inputFiles.add(files[i]);
                    }
                }
            }
        }

        return inputFiles;
    }


    /**
     * Processes the command-line options and starts the test application.
     *
     * @param passedCommandLineArgs the command-line arguments
     */
    public static void main (String[] passedCommandLineArgs) {

        // Detect some of the command-line options
        try {
            CommandOptionParser commandOptionParser = MapleServerSocket.getCommandOptionParser();

            // Registers the "testsuitedir" option alongside the parser's existing handlers.
            commandOptionParser.addHandler(new TestSuiteDirHandler("testsuitedir"));
            commandOptionParser.process(passedCommandLineArgs);
        } catch (CommandOptionException e) {
            WmiErrorLog.log(e);
            System.exit(-1);
        }

        // Create and initialize the application
        WmiMathMLParserTestApp testApp = new WmiMathMLParserTestApp();
        // The ViewTestFrame constructor builds and shows the window immediately. The first file is
        // loaded only by initialize.
        testFrame = new ViewTestFrame(testApp.view, new Dimension(ViewTestFrame.DEFAULT_WIDTH,
                ViewTestFrame.DEFAULT_HEIGHT), testApp);
        testFrame.initialize();
    }


    /**
     * Parses the XML string containing MathML for placement in the tree model
     *
     * @param mathml the string containing the MathML
     */
    private void parseMathML(String mathml) {
        try {

            // Clearing and refilling the model happens under the write lock. The lock is then
            // traded for a read lock so that updateView can read the new tree.
            WmiModelLock.writeLock(doc, false);
            doc.removeChildren(0, doc.getChildCount());

            WmiMathMLImportParser parser = new WmiMathMLImportParser();

            /*
             * Strip out any newline characters from the input and prepend the XML declaration.
             */
            mathml = "<?xml version=\"1.0\" standalone=\"no\" ?>" + mathml.replaceAll("\\n", "");
            try {
                parser.parse(new StringReader(mathml), this.doc, 0);
            } finally {
                WmiModelLock.writeUnlock(doc);
            }
            WmiModelLock.readLock(doc, false);
            try {
                view.updateView();
            } finally {
                WmiModelLock.readUnlock(doc);
            }

            // Render
            testFrame.getFrame().update(testFrame.getFrame().getGraphics());

        } catch (WmiNoReadAccessException e) {
            JOptionPane.showMessageDialog(view, e.getMessage(),
                    "Parse Error", JOptionPane.ERROR_MESSAGE);
        } catch (WmiNoWriteAccessException e) {
            JOptionPane.showMessageDialog(view, e.getMessage(),
                    "Parse Error", JOptionPane.ERROR_MESSAGE);
        } catch (WmiParseException e) {
            JOptionPane.showMessageDialog(view, e.getMessage(),
                    "Parse Error", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        } catch (WmiModelIndexOutOfBoundsException e) {
            JOptionPane.showMessageDialog(view, e.getMessage(),
                    "Parse Error", JOptionPane.ERROR_MESSAGE);
        }
    }


    protected static class ViewTestFrame {
        /**
         * The default width of the MathML Parser test application frame.
         */
        protected final static int DEFAULT_WIDTH = 750;
        /**
         * The default height of the MathML Parser test application frame.
         */
        protected final static int DEFAULT_HEIGHT = 600;

        /**
         * Sets the top margin of the MathML Parser test application frame.
         */
        private final static int TOP_MARGIN = 50;
        /**
         * Sets the left margin of the MathML Parser test application frame.
         */
        private final static int LEFT_MARGIN = 100;


        private WmiMathDocumentModel doc;
        private WmiMathMLParserTestApp parser;
        private JFrame frame = null;

        private JRadioButton presentationRadio;
        private JRadioButton contentRadio;

        private JTextField currentFileCounterField;
        private JLabel fileCounterLabel;
        private JLabel expectedLabel;
        private JLabel expectedImageLabel;
        private JLabel actualLabel;
        private WmiMathMLDocumentView actualView;
        private JButton previousButton;
        private JButton nextButton;
        private JButton incorrectButton;
        private JLabel currentFileLabel;
        private JTextField currentFileNameField;
        private JLabel mathmlLabel;
        private JTextArea mathmlTextArea;

        IterateButtonListener iterateListener;


        protected ViewTestFrame(WmiMathMLDocumentView view, Dimension dimension,
                WmiMathMLParserTestApp parser) {
            actualView = view;
            // The model is taken from the view, so the frame and the app share one document.
            doc = (WmiMathDocumentModel) actualView.getModel();
            this.parser = parser;

            createFrame(dimension);
        }


        protected ViewTestFrame(Dimension dimension, WmiMathMLParserTestApp parser) {
            // This builds a frame around a new, empty document view.
            this(new WmiMathMLDocumentView(), dimension, parser);
        }

        public JFrame getFrame() {
            return frame;
        }

        public JTextArea getMathMLArea() {
            return mathmlTextArea;
        }

        public WmiMathDocumentModel getDocumentModel() {
            return doc;
        }

        public WmiMathMLDocumentView getDocumentView() {
            return actualView;
        }

        public void initialize() {

            // Default is to select presentation MathML
            presentationRadio.doClick();
        }

        /**
         * Creates the frame in which the test application will be run
         */
        protected void createFrame(Dimension dimension) {

            frame = new JFrame("MathML Parser Test");
            frame.addWindowListener(new ViewTestFrameWindowListener());
            JComponent contentPane = (JComponent) frame.getContentPane();


            /*********************************** Actual Section ***********************************/
            JScrollPane actualScrollPane = new JScrollPane(
                                                    JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                                    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            JViewport actualViewport = actualScrollPane.getViewport();

            /*
             * Format radio buttons that choose whether we want Presentation or Content MathML input.
             */
            JPanel formatRadioButtonPanel = new JPanel();

            // Both radio buttons share one listener, which tells them apart by their action
            // command.
            FormatButtonListener formatButtonListener = new FormatButtonListener();
            presentationRadio = new JRadioButton("Presentation");
            presentationRadio.setActionCommand("Presentation");
            presentationRadio.addActionListener(formatButtonListener);

            contentRadio = new JRadioButton("Content");
            contentRadio.setActionCommand("Content");
            contentRadio.addActionListener(formatButtonListener);

            // The group makes the two format choices mutually exclusive.
            ButtonGroup group = new ButtonGroup();
            group.add(presentationRadio);
            group.add(contentRadio);

            formatRadioButtonPanel.add(presentationRadio);
            formatRadioButtonPanel.add(contentRadio);


            /*
             * A field that shows and lets you input the current file number we are operating on.
             */
            JPanel currentFilePanel = new JPanel();
            currentFileCounterField = new JTextField(3);
            currentFileCounterField.addKeyListener(new FileCounterFieldListener());
            fileCounterLabel = new JLabel("");

            currentFilePanel.add(currentFileCounterField);
            currentFilePanel.add(fileCounterLabel);


            /*
            * Panel that displays the expected result image
            */
            JPanel hspacer1 = new JPanel();
            hspacer1.setMaximumSize(new Dimension(10, 10));

            JPanel hspacer2 = new JPanel();
            hspacer2.setMaximumSize(new Dimension(10, 10));

            JPanel expectedPanel = new JPanel();
            expectedPanel.setLayout(new BoxLayout(expectedPanel, BoxLayout.LINE_AXIS));

            JPanel expectedPanelSpacer = new JPanel();
            // The width is 750 - 2*100 - 150 = 400 pixels, which pushes the image and label toward
            // the left.
            expectedPanelSpacer.setMinimumSize(new Dimension(DEFAULT_WIDTH - 2*LEFT_MARGIN - 150, 60));
            expectedPanel.setMaximumSize(new Dimension(DEFAULT_WIDTH, 200));

            expectedLabel = new JLabel("Expected:");
            expectedImageLabel = new JLabel("");

            expectedPanel.add(hspacer1);
            expectedPanel.add(expectedLabel);
            expectedPanel.add(hspacer2);
            expectedPanel.add(expectedImageLabel);
            expectedPanel.add(expectedPanelSpacer);


            /*
             * Panel that displays Actual results from WmiMathML parser
             */
            JPanel hspacer3 = new JPanel();
            hspacer3.setMaximumSize(new Dimension(10, 10));

            JPanel hspacer4 = new JPanel();
            hspacer4.setMaximumSize(new Dimension(10, 10));

            JPanel actualPanel = new JPanel();
            actualPanel.setLayout(new BoxLayout(actualPanel, BoxLayout.LINE_AXIS));
            actualPanel.setPreferredSize(new Dimension(60, 100));

            actualLabel = new JLabel("Actual:");

            actualPanel.add(hspacer3);
            actualPanel.add(actualLabel);
            actualPanel.add(hspacer4);
            actualPanel.add(actualScrollPane);

            actualViewport.add(actualView);
            actualViewport.setBackground(Color.white);


            /*
             * Panel that has buttons to navigate through the mathml inputs.
             */
            JPanel iteratePanel = new JPanel();
            iterateListener = new IterateButtonListener();

            previousButton = new JButton("<< Previous");
            previousButton.setActionCommand("Previous");
            previousButton.addActionListener(iterateListener);

            nextButton = new JButton("Next >>");
            nextButton.setActionCommand("Next");
            nextButton.addActionListener(iterateListener);

            incorrectButton = new JButton("Incorrect");
            incorrectButton.addActionListener(new IncorrectButtonListener());

            JPanel iterateButtonSpacer = new JPanel();
            iterateButtonSpacer.setMaximumSize(new Dimension(10, 10));

            iteratePanel.add(previousButton);
            iteratePanel.add(nextButton);
            iteratePanel.add(iterateButtonSpacer);
            iteratePanel.add(incorrectButton);


            /*
             * Panel that displays the current file the application is working with.
             */
            JPanel hspacer5 = new JPanel();
            hspacer5.setMaximumSize(new Dimension(10, 10));

            JPanel hspacer6 = new JPanel();
            hspacer6.setMaximumSize(new Dimension(10, 10));

            JPanel currentFileNamePanel = new JPanel();
            currentFileNamePanel.setLayout(new BoxLayout(currentFileNamePanel, BoxLayout.LINE_AXIS));

            JPanel currentFileNamePanelSpacer = new JPanel();
            currentFileNamePanelSpacer.setMinimumSize(new Dimension(DEFAULT_WIDTH - 2*LEFT_MARGIN - 150, 60));
            currentFileNamePanel.setMaximumSize(new Dimension(DEFAULT_WIDTH, 60));

            currentFileLabel = new JLabel("Current File:");
            currentFileNameField = new JTextField(80);

            currentFileNamePanel.add(hspacer5);
            currentFileNamePanel.add(currentFileLabel);
            currentFileNamePanel.add(hspacer6);
            currentFileNamePanel.add(currentFileNameField);
            currentFileNamePanel.add(currentFileNamePanelSpacer);


            /*
             * Panel that displays the MathML content from the current file
             */
            JPanel hspacer7 = new JPanel();
            hspacer7.setMaximumSize(new Dimension(10, 10));

            JPanel hspacer8 = new JPanel();
            hspacer8.setMaximumSize(new Dimension(10, 10));

            JPanel mathmlPanel = new JPanel();

            mathmlLabel = new JLabel("MathML:");
            mathmlTextArea = new JTextArea(10, 80);

            mathmlPanel.setLayout(new BoxLayout(mathmlPanel, BoxLayout.LINE_AXIS));

            JScrollPane mathmlScroller = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            mathmlScroller.getViewport().add(mathmlTextArea);

            mathmlPanel.add(hspacer7);
            mathmlPanel.add(mathmlLabel);
            mathmlPanel.add(hspacer8);
            mathmlPanel.add(mathmlScroller);


            /*
             * Assemble the view
             */
            contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.PAGE_AXIS));

            contentPane.add(formatRadioButtonPanel);
            JPanel fillerPanel1 = new JPanel();
            fillerPanel1.setMinimumSize(new Dimension(dimension.width, 50));
            contentPane.add(fillerPanel1);

            contentPane.add(currentFilePanel);
            JPanel fillerPanel2 = new JPanel();
            fillerPanel2.setMinimumSize(new Dimension(dimension.width, 50));
            contentPane.add(fillerPanel2);

            contentPane.add(expectedPanel);

            JPanel fillerPanel3 = new JPanel();
            fillerPanel3.setMinimumSize(new Dimension(dimension.width, 50));
            contentPane.add(fillerPanel3);

            contentPane.add(actualPanel);
            JPanel fillerPanel4 = new JPanel();
            fillerPanel4.setMinimumSize(new Dimension(dimension.width, 50));
            contentPane.add(fillerPanel4);

            contentPane.add(iteratePanel);
            JPanel fillerPanel5 = new JPanel();
            fillerPanel5.setMinimumSize(new Dimension(dimension.width, 50));
            contentPane.add(fillerPanel5);

            contentPane.add(currentFileNamePanel);
            JPanel fillerPanel6 = new JPanel();
            fillerPanel6.setMinimumSize(new Dimension(dimension.width, 50));
            contentPane.add(fillerPanel6);

            contentPane.add(mathmlPanel);

            // Set the frame size and location and show it
            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            // The window is placed at (100, 50) and sized to the given dimension, 750x600 from
            // main.
            frame.setBounds(LEFT_MARGIN, TOP_MARGIN, dimension.width, dimension.height);
            frame.show();
        }


        /**
         * Creates an <code>ImageIcon</code> from the passed image.
         *
         * @param filename the path to the image
         * @param description a <code>String</code> description of the passed image
         *
         * @return a new <code>ImageIcon</code> object
         */
        protected static ImageIcon createImageIcon(String filename, String description) {
            return new ImageIcon(filename, description);
        }


        /**
         * Loads the file at currentFileCounter. The counter must be a valid index into
         * currentInputFiles.
         */
        private void updateFile() {
            File file = (File)WmiMathMLParserTestApp.currentInputFiles.get(WmiMathMLParserTestApp.currentFileCounter);
            String filename = file.getPath();
            // This assumes the absolute file path begins with the absolute suite directory. For example,
            // suite "C:\suite" and file "C:\suite\Presentation\a.mml" leave "\Presentation\a.mml".
            String testdirfilename = file.getAbsolutePath().substring(new File(TestSuiteDirHandler.testSuiteDir).getAbsolutePath().length());

            // Update the current file name
            currentFileNameField.setText(testdirfilename);

            // Set the expected image
            String imagename = filename.replaceAll(".mml", ".png");
            ImageIcon image = createImageIcon(imagename, "");
            expectedImageLabel.setIcon(image);

            // Read in and display the MathML input
            String mathml = "";

            FileReader inputFile = null;
            try {
                inputFile = new FileReader(filename);

                int inputChar;
                StringBuffer mathmlBuffer = new StringBuffer();
                // FileReader decodes the file with the platform default charset, one character at
                // a time.
                while ((inputChar = inputFile.read()) != -1) {
                    mathmlBuffer.append((char)inputChar);
                }

                mathml = mathmlBuffer.toString();
                mathmlTextArea.setText(mathml);
            }
            catch (FileNotFoundException e) {
                WmiErrorLog.log(e);
            }
            catch (IOException e) {
                WmiErrorLog.log(e);
            }
            finally {
                if (inputFile != null) {
                    try {
                        inputFile.close();
                    }
                    catch (IOException e) {
                        WmiErrorLog.log(e);
                    }
                }
            }

            // Parse and display the contents.
            parser.parseMathML(mathml);
        }


        private void updateFileCounterLabel() {
            // The index is shown 1-based, e.g. index 0 of 12 files reads "1 of 12 files".
            currentFileCounterField.setText(String.valueOf(WmiMathMLParserTestApp.currentFileCounter + 1));
            fileCounterLabel.setText(" of " + WmiMathMLParserTestApp.currentInputFiles.size() + " files");
        }


        public class FileCounterFieldListener implements KeyListener {

            /* (non-Javadoc)
             * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
             */
            public void keyTyped(KeyEvent e) {

            }

            /* (non-Javadoc)
             * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
             */
            public void keyPressed(KeyEvent e) {
               if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                   try {
                       String entry = currentFileCounterField.getText();
                       if (entry != null) {
                           // The field is 1-based, so entering 3 selects index 2. A number
                           // outside 1..size is ignored. Text that is not a plain integer, including text with
                           // surrounding spaces, raises NumberFormatException and leaves the
                           // counter unchanged.
                           int index = Integer.parseInt(entry) - 1;
                           if (index >= 0 && index < WmiMathMLParserTestApp.currentInputFiles.size()) {
                               WmiMathMLParserTestApp.currentFileCounter = index;
                               updateFileCounterLabel();
                               updateFile();
                           }
                       }
                   }
                   catch (NumberFormatException ex) {
                       // ignore - leave the current entry
                   }
               }
            }

            /* (non-Javadoc)
             * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
             */
            public void keyReleased(KeyEvent e) {

            }

        }


        public class IterateButtonListener implements ActionListener {

            /* (non-Javadoc)
             * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
             */
            public void actionPerformed(ActionEvent e) {
                if (e.getActionCommand().equals("Previous")) {
                    if (WmiMathMLParserTestApp.currentFileCounter > 0) {
                        WmiMathMLParserTestApp.currentFileCounter--;
                    }
                }
                else {
                    // The counter is clamped to 0..size-1. At either end the same file is
                    // reloaded. Any command other than "Previous" counts as Next.
                    if (WmiMathMLParserTestApp.currentFileCounter < WmiMathMLParserTestApp.currentInputFiles.size() - 1) {
                        WmiMathMLParserTestApp.currentFileCounter++;
                    }
                }

                updateFileCounterLabel();
                updateFile();
            }

        }

        public class IncorrectButtonListener implements ActionListener {
            /* (non-Javadoc)
             * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
             */
            public void actionPerformed(ActionEvent e) {
                // Entries are keyed by the displayed relative name, which the user can edit, so
                // each name is recorded and printed once. The printed index is 1-based.
                if (!WmiMathMLParserTestApp.incorrectFiles.contains(currentFileNameField.getText())) {
                    WmiMathMLParserTestApp.incorrectFiles.add(currentFileNameField.getText());
                    System.out.println((WmiMathMLParserTestApp.currentFileCounter + 1) + "  " + currentFileNameField.getText());
                }
            }
        }

        public class FormatButtonListener implements ActionListener {

            /* (non-Javadoc)
             * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
             */
            public void actionPerformed(ActionEvent e) {
                if (e.getActionCommand().equals("Presentation")) {
                    WmiMathMLParserTestApp.currentInputFiles = WmiMathMLParserTestApp.presentationInputFiles;
                }
                else {
                    WmiMathMLParserTestApp.currentInputFiles = WmiMathMLParserTestApp.contentInputFiles;
                }
                // The counter is set to -1 so that the synthetic Next below moves it to 0 and
                // loads the first file of the newly chosen list. With an empty list, size - 1 is
                // -1, the Next guard fails, the counter stays -1 and updateFile's get(-1) throws
                // IndexOutOfBoundsException.
                WmiMathMLParserTestApp.currentFileCounter = -1;
                iterateListener.actionPerformed(new ActionEvent(ViewTestFrame.this.nextButton, 0, "Next"));
            }

        }


        /**
         * A private <code>MathMLParserTestApp</code> window listener.
         */
        private class ViewTestFrameWindowListener extends WindowAdapter {
            /**
             * Resets the global active view to the this frame's view.
             *
             * @param event the event that triggers the action
             */
            public void windowActivated(WindowEvent event) {
                // Each activation makes this frame's view the global active document view again.
                WmiMathMLDocumentView.setActiveDocumentView(actualView);
            }

            /**
             * Exits the application when the frame is closed.
             *
             * @param event the event that triggers the action
             */
            public void windowClosed(WindowEvent event) {
                // With DISPOSE_ON_CLOSE, closing the window only disposes it, so the process is
                // ended here with status 0.
                System.exit(0);
            }
        }


    }


    /**
     * This class implements an option handler for the test application command options
     * that handles the test suite directory.
     */
    protected static class TestSuiteDirHandler extends AbstractOptionHandler {

        /**
         * The test suite directory.
         */
        protected static String testSuiteDir;

        /**
         * The test suite file.
         */
        protected static String testSuiteFile = "";

        /**
         * Initializes the option handler for the test suite directory.
         *
         * @param  optionName the name of the <code>CommandOptionHandler</code> object to be
         *         created
         */
        protected TestSuiteDirHandler(String optionName) {
            // Pass the names of the options to handle to the parent
            addOptionNames(new String[]{optionName});
        }

        /**
         * Stores the argument directly after the option as the test suite directory.
         *
         * @param commandOptionParser the current command-line argument parser driver
         * @param argv the command line of arguments
         */
        public void handle(com.tallezo.util.commandlineoptions.CommandOptionParser commandOptionParser, String[] argv){
            // argv[1] is the single argument that follows the option, matching numArgs. It stays
            // null until the option is seen.
            testSuiteDir = argv[1];
        }

        /**
         * Gets the number of additional arguments the implemented handle() method is expecting to
         * find after the argument that indicated that handle() was to be called.
         *
         * @return the number of additional arguments expected. Returns <code>1</code> as the test
         *         suite directory is expected to be the argument after the option.
         */
        public int numArgs() {
            return 1;
        }

    }


}
