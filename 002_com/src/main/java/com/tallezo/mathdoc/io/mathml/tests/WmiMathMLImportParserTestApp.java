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
import com.tallezo.mathdoc.exception.WmiFormatException;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.exception.WmiParseException;
import com.tallezo.mathdoc.io.mathml.WmiMathMLImportParser;
import com.tallezo.mathdoc.io.mathml.export.WmiMathMLPresentationFormatter;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelWriter;
import com.tallezo.mathdoc.view.WmiMathMLDocumentView;
import com.tallezo.util.commandlineoptions.AbstractOptionHandler;
import com.tallezo.util.commandlineoptions.CommandOptionException;
import com.tallezo.util.commandlineoptions.CommandOptionParser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;

/**
 * This class is a test harness for the MathML parsing code.
 */
public class WmiMathMLImportParserTestApp extends KernelAdapter implements KernelConnectionListener {
	
	//	 The model into which the document is parsed
    private WmiMathDocumentModel doc;

    // The view that will display the document
    private WmiMathMLDocumentView view;

    // The frame that will contain the view
    private static ViewTestFrame testFrame;
    
    // A Set/Get handler that will interpret set/get dags
    // from the kernel.
    private SetGetHandler setGetHandler;
    
    // The connection to the kernel.
    private KernelConnection kernelConnection = null;
    
    // The kernel ID used for evaluations; it is never updated.
    private static int kernelID = -999;
    
    /**
     * The kernel connection belonging to the class.
     * @return The connection.
     */
    public KernelConnection getConnection() {
        return this.kernelConnection;
    }
    
    /**
     * The kernel id belonging to the class.
     * @return The kernel id.
     */
    public int getKernelID() {
        // The id is the static value -999 for every instance, because nothing reassigns it.
        return WmiMathMLImportParserTestApp.kernelID;
    }

    /**
     * Currently restarts the kernel.
     */
    public void restart() {
        // restart the kernel
        KernelProxy.getInstance().evaluate(this.getKernelID(), new KernelAdapter(), "restart;");
    }
    
    /**
     * Evaluates gc() in the kernel when the event reports
     * kernel state 1.
     * 
     *  @param event The event to be processed.
     */
    public void processConnection(KernelConnectionEvent event) {
        
        // gc() is evaluated only when the event reports kernel state 1. Any other state is
        // ignored.
        if (event.getKernelState() == 1) {
            KernelProxy.getInstance().evaluate(this.getKernelID(), this, "gc();");
        }
    }
    
    /**
     * Does nothing.
     * @param event An event on the disconnection of the kernel.
     */
    public void processDisconnection(KernelConnectionEvent event) {
        
    }
    
    /**
     * Set the connection to a specified kernel.
     * @param kernelConnection The connection for set.
     **/
    public void setConnection(KernelConnection kernelConnection) {
        this.kernelConnection = kernelConnection;
        kernelConnection.getInterfaceProperties().addChangeListener(new KernelInterfacePropertiesChangeAdapter());
    }

    /**
     * Takes the event specified and handles it as an 
     * error.  It prints the given string in red in 
     * the appropriate text area.
     * @param event The error event to be processed.
     * @return Always true.
     */
    public boolean processError(KernelEvent event) {
        // Just set the color then print the Maple return string
        testFrame.getMathMLArea().setForeground(Color.RED);
        testFrame.getMathMLArea().append(event.getText());
        return true;
    }
    
    /**
     * Relays the event of the specified type to be processed
     * as a Java callback.  This is relayed to the JavaCallbackListener,
     * which will process it if this is a valid event.
     * @param event The event to be processed as a Java callback.
     * @return true if the event was processed successfully, false otherwise.
     */
    public boolean processJava(KernelEvent event) {
        return JavaCallbackListener.processJava(event);
    }

    /**
     * Takes the event of the specified type and processes it as 
     * a character.  The appropriate text area (in this case the mathMLArea)
     * is set to black and the event's data is appended to it.
     * @param event The event to be processed as a character.
     * @return Always true.
     */
    public boolean processChar(KernelEvent event) {
        // Simply change the color and process normally
        testFrame.getMathMLArea().setForeground(Color.BLACK);
        // Only the data of the event dag's first child is appended.
        testFrame.getMathMLArea().append(event.getDag().getChild(0).getData());
        return true;
    }    
    
    /**
     * Processes the event of the specified type as a set event.  The set event will be relayed
     * to SetGetHandler to be processed.
     * @param event The event to be processed.
     * @return always true.
     */
    public boolean processSet(KernelEvent event) {
        this.setGetHandler.processSetHandler(event);
        return true;
    }

    /**
     * Processes the event of the specified type as a Get event.  The get event will be relayed
     * to SetGetHandler to be processed.
     * @param event The event to be processed.
     * @return always true
     */
    public boolean processGet(KernelEvent event) {
        this.setGetHandler.processGetHandler(event);
        return true;
    }

    /**
     * Constructs a new test app with each of the member variables
     * set.
     */
    public WmiMathMLImportParserTestApp() {
        this.doc = new WmiMathDocumentModel();
        this.doc.setReadOnly(true);

        WmiIndexedViewFactory factory = new WmiIndexedViewFactory(); 
        
        this.view = new WmiMathMLDocumentView(this.doc, factory);

        this.setGetHandler = new SetGetHandler(this);
    }

    /**
     * This method is the main driver of the program and is 
     * used to begin all testing and display ViewTestFrame GUIs
     * as well as run automated tests.
     * @param args The arguments used to interact with the application.
     */
    public static void main(String[] args) {
        try {
            // Parse the command line arguments
            CommandOptionParser commandOptionParser = MapleServerSocket.getCommandOptionParser();
            // Both handlers must be registered before process() runs, or "testsuitedir" and "auto"
            // would not be recognised.
            commandOptionParser.addHandler(new WmiMathMLImportParserTestApp.TestSuiteDirHandler("testsuitedir"));
            commandOptionParser.addHandler(new WmiMathMLImportParserTestApp.AutomatedHandler("auto"));
            commandOptionParser.process(args);
            
        } catch (CommandOptionException e) {
            WmiErrorLog.log(e);
            // Bad command-line options end the program with status -1, before any window or test
            // run starts.
            System.exit(-1);
        }
        
        // Create the testing application that will parse the MathML and 
        // create a document model
        WmiMathMLImportParserTestApp app = new WmiMathMLImportParserTestApp();

        // In automated mode no frame is built, and testFrame stays null.
        if (AutomatedHandler.automatedTesting) {
        	// If performing automated testing then just run through 
        	// the tests now
        	app.performAutomatedTesting();
        } else {
        	// Create the GUI and show the user
            testFrame = new ViewTestFrame(app.view, new Dimension(750, 600), app);
        }
    }
 
    /**
     * Asks the kernel to export the entered 1-D math as Presentation
     * MathML; the kernel output is appended to the MathML area.
     */
    private void generateMathML(String equation) {
        // Builds a kernel command around the raw input. For the input "x^2" the command is
        // "XMLTools:-Print(MathML:-ExportPresentation(x^2));". The input is inserted unescaped, so
        // it must be valid 1-D Maple syntax.
        StringBuffer buffer = new StringBuffer();
        buffer.append("XMLTools:-Print(MathML:-ExportPresentation(");
        buffer.append(equation);
        buffer.append("));");
        
        KernelProxy kernelProxy = KernelProxy.getInstance();
        // A kernel connection is created only when none exists yet, with this object as the
        // listener, so processConnection sees the new connection.
        if (kernelProxy.getKernelConnections().isEmpty()) {
            kernelProxy.createKernelConnection(this);
        }

        // Passing this as the listener routes kernel output to processChar and errors to
        // processError, both of which write into the MathML area.
        kernelProxy.evaluate(this.getKernelID(), this, buffer.toString());
    }
    
    /**
     * Generates a text report from a document model.
     * @param model The model to use to generate the report.
     * @return A text report of the model.
     * @throws WmiNoReadAccessException
     */
    private String generateModelReport(WmiMathDocumentModel model) throws WmiNoReadAccessException {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(stream);
        
        // The report is written while holding a read lock, so the model cannot be changed halfway
        // through the report.
        WmiModelLock.readLock(model, false);
        try {
            new WmiModelWriter(ps).report(model, true);
        } finally {
            WmiModelLock.readUnlock(model);
        }
        
        return stream.toString();

    }
    
    /**
     * Performs automated testing by parsing sets of files as specified
     * by the AutomatedHandler.  All exceptions are caught and printed
     * as files are read in.
     */
    private void performAutomatedTesting() {
        // A single parser instance is reused for every file and line.
        WmiMathMLImportParser p = new WmiMathMLImportParser();

        WmiErrorLog.setVerbosity(1);
        
        // The list comes from the "auto" option's value split on ";". For example, "a.txt;b.txt"
        // gives two files, each read line by line.
        String[] files = AutomatedHandler.getTestFiles();
        for(int i = 0; i < files.length; i++){
            
            // Load a test suite file
            try {
                File inputFile = new File(files[i]);
                FileReader fr = new FileReader(inputFile);
                BufferedReader reader = new BufferedReader(fr);
    
                // Until the first suite-name line is seen, errors are printed with an empty name,
                // as ": message".
                String name = "";
                int numTests = 0;
                String line;
    
                // Run a test on each line
                while((line = reader.readLine()) != null){
                    // Find the MathML
                    int startIndex = line.indexOf("<math>");
                    int endIndex = line.indexOf("</math>");
    
                    // If it seems to have valid MathML
                    if(startIndex != -1 && endIndex != -1){
                        try{
    
                            // Parse the MathML
                            WmiModelLock.writeLock(this.doc, false);
                            try {
                            // Clearing every child before parsing means each line is parsed into
                            // an empty document at position 0, so results never accumulate between
                            // tests.
                            this.doc.removeChildren(0, doc.getChildCount());
                            // The end index points at the start of "</math>", so adding its 7
                            // characters keeps the closing tag in the substring. For "a
                            // <math><mi>x</mi></math> b" this yields "<math><mi>x</mi></math>".
                            // Only the first <math> and the first </math> on a line are used, so
                            // each line holds at most one test expression.
                            String equation = line.substring(startIndex, endIndex + 7);
                            // Encode Ampersand
                            String tempEquation = equation.replaceAll("&", "&amp;");

                            String stringXML = new StringBuffer()
                                .append("<?xml version=\"1.0\" standalone=\"no\" ?>")
                                .append(tempEquation)
                                .toString();

    
                            // Any exception here, including a bad substring when "</math>" comes
                            // before "<math>", is caught below. It is printed, and the loop moves
                            // on to the next line.
                            p.parse(new StringReader(stringXML), this.doc, 0);
                            } finally {
                                WmiModelLock.writeUnlock(this.doc);
                            }
                        } catch(Exception e){
                            // Print out any issues found
                            System.out.println(name + ": " + e.getMessage());
                        }
                    } else if(line.indexOf("testsuite") != -1){
                        // The suite name is the text after the last "/". If the line has no "/",
                        // lastIndexOf gives -1 and the whole line becomes the name.
                        name = line.substring(line.lastIndexOf("/") + 1);
                        // The counter only advances on suite-name lines, so progress is printed at
                        // the 5th, 10th and later multiples of 5 suites, not at every test.
                        if(++numTests % 5 == 0)
                            System.out.println("Test #" + numTests);
                    }
                }
                reader.close();
                fr.close();
            } catch(IOException e){
                System.out.println("Could not read file " + files[i]);
            }
        }
    }

    /**
     * Parses a string of MathML from a test suite into 
     * the document model.  This operation uses a write lock
     * and updates the document view.
     * @param MathMLEquation The equation to be parsed into the 
     *        document model
     */
    private void parseMathML(String MathMLEquation) {
        String equation, stringXML;
        WmiMathMLImportParser p = null;
        try {
            // The model is rebuilt under a write lock. That lock is released before the read lock
            // needed by updateView is taken, so the two locks are never held together.
            WmiModelLock.writeLock(this.doc, false);
            try {
            this.doc.removeChildren(0, doc.getChildCount());
            p = new WmiMathMLImportParser();

            equation = MathMLEquation;

            // The regex "\\n" strips only line feeds, so text pasted or loaded over several lines
            // is joined into one line before parsing. Carriage returns are kept.
            stringXML =  new StringBuffer()
            .append("<?xml version=\"1.0\" standalone=\"no\" ?>")
            .append(equation.replaceAll("\\n", ""))
            .toString();
            
            p.parse(new StringReader(stringXML), this.doc, 0);
            } finally {
                WmiModelLock.writeUnlock(this.doc);
            }

            WmiModelLock.readLock(this.doc, false);
            try {
                this.view.updateView();
            } finally {
                WmiModelLock.readUnlock(this.doc);
            }
            // Painting through the frame's own Graphics redraws it at once, without waiting for a
            // queued repaint.
            testFrame.getFrame().update(testFrame.getFrame().getGraphics());
        } catch (WmiNoReadAccessException e) {
            JOptionPane.showMessageDialog(this.view, e.getMessage(), "Parse Error", JOptionPane.ERROR_MESSAGE);
        } catch (WmiNoWriteAccessException e) {
            JOptionPane.showMessageDialog(this.view, e.getMessage(), "Parse Error", JOptionPane.ERROR_MESSAGE);
        } catch (WmiParseException e) {
            JOptionPane.showMessageDialog(this.view, e.getMessage(), "Parse Error", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        } catch (WmiModelIndexOutOfBoundsException e) {
            JOptionPane.showMessageDialog(this.view, e.getMessage(), "Parse Error", JOptionPane.ERROR_MESSAGE);
        }
    }


    /**
     * An inner class that will provide the specific 
     * GUI that is called for in this testing file.
     */
    protected static class ViewTestFrame {

        // The default dimensions
        protected final static int DEFAULT_WIDTH = 750;
        protected final static int DEFAULT_HEIGHT = 600;

        private final static int TOP_MARGIN = 50;
        private final static int LEFT_MARGIN = 100;
        
        // The view that will be displayed
        private WmiMathMLDocumentView view;
        
        // Pointer to the view's document model
        private WmiMathDocumentModel doc;
        
        // The MathML parser to generate MathML
        private WmiMathMLImportParserTestApp parser;
        
        // A frame to contain all the param panels
        private JFrame frame = null;
        
        // The text field to get user input
        private JTextField inputField;

        // The text area to display the returned MathML
        private JTextArea mathMLArea;

        // The button that will export the view in P MathML
        private JButton exportPButton;

        // The text area that will display the P MathML
        private JTextArea exportArea;

        /**
         * Creates a new frame that displays the view along with
         * the input, intermediate MathML and presentation MathML
         * export areas.
         * 
         * @param view The current view to be manipulated and displayed
         * @param dim The dimensions of the frame to be created.
         * @param parser The parser to be used to parse strings of MathML
         */
        protected ViewTestFrame(WmiMathMLDocumentView view, Dimension dim, WmiMathMLImportParserTestApp parser) {
            this.view = view;
            // The view's model must be a WmiMathDocumentModel, or this cast throws
            // ClassCastException.
            this.doc = (WmiMathDocumentModel)view.getModel();
            this.parser = parser;

            createFrame(dim);
        }
        
        /**
         * Creates a new frame with default arguments.
         * @param dim The dimensions of the frame to be created.
         * @param parser The MathML parser to be used to parse MathML
         */
        protected ViewTestFrame(Dimension dim, WmiMathMLImportParserTestApp parser) {
            // Delegates with a fresh view, so the resulting frame is not tied to the app's own
            // view.
            this(new WmiMathMLDocumentView(), dim, parser);
        }

        /**
         * Gets the frame displayed.
         * @return The frame that the view is specified to be in.
         */
        public JFrame getFrame() {
            return this.frame;
        }
        
        /**
         * Gets the text area that will display the returned
         * intermediate MathML.
         * @return The text area displaying intermediate MathML.
         */
        public JTextArea getMathMLArea() {
            return this.mathMLArea;
        }
        
        /**
         * Gets the text field used to enter in 1-D Math
         * @return The input field used to enter 1-D math
         */
        public JTextField getInputField() {
            return this.inputField;
        }

        /**
         * Get the document model to be displayed (and manipulated).
         * @return The document model
         */
        public WmiMathDocumentModel getDocumentModel() {
            return this.doc;
        }
        
        /**
         * This method returns the document view that has been created
         * and is currently in use.
         * @return The current view
         */
        public WmiMathMLDocumentView getDocumentView() {
            return this.view;
        }
        
        /**
         * Constructs the actual frame, places in buttons
         * and text areas.  Also adds in listeners appropriately
         * to each button and separates panels.
         */
        protected void createFrame(Dimension dim) {
            
            this.frame = new JFrame("MathML Parser Test");
            this.frame.addWindowListener(new ViewTestFrameWindowListener());

            JComponent contentPane = (JComponent)this.frame.getContentPane();
            
            // Create the scroll pane for the view and the panel for the
            // user input, label and buttons
            JScrollPane topScrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            JViewport topViewPort = topScrollPane.getViewport();
            JPanel equationPanel = new JPanel();

            JLabel equationLabel = new JLabel("1-D Math:");
            this.inputField = new JTextField(40);
            this.inputField.addKeyListener(new InputFieldListener());
            
            // Construct the buttons and hook up their listeners
            JPanel eqButtonPanel = new JPanel();
            eqButtonPanel.setLayout(new BoxLayout(eqButtonPanel, BoxLayout.PAGE_AXIS));
            JButton generateButton = new JButton("Generate MathML");
            generateButton.addActionListener(new GenerateButtonListener());
            JButton loadMathMLButton = new JButton("Load Test File...");
            loadMathMLButton.addActionListener(new LoadMathMLButtonListener());
    
            // Adding buttons
            eqButtonPanel.add(generateButton);
            eqButtonPanel.add(loadMathMLButton);
            equationPanel.add(equationLabel);
            equationPanel.add(this.inputField);
            equationPanel.add(eqButtonPanel);
            
            // Create a panel for the MathML text
            JPanel mathMLPanel = new JPanel();
            mathMLPanel.setLayout( new BoxLayout(mathMLPanel, BoxLayout.LINE_AXIS));
            JLabel mathMLLabel = new JLabel("Intermediate MathML:");
            JPanel MathMLHeightPanel = new JPanel();
            MathMLHeightPanel.setMinimumSize(new Dimension(100, 200));
            
            JScrollPane scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

            JViewport viewport = scrollPane.getViewport();
            this.mathMLArea = new JTextArea(10, 80);

            viewport.add(this.mathMLArea);
            
            // Add a panel to separate the buttons
            JPanel parseButtonPanel = new JPanel();
            parseButtonPanel.setMinimumSize(new Dimension(100, 200));
            
            // Construct the parse and export buttons
            JButton parseButton = new JButton("Parse MathML");
            parseButton.addActionListener(new ParseButtonListener());
            this.exportPButton = new JButton("Export P MathML");
            this.exportPButton.addActionListener(new PresentationExportButtonListener());
            // Export stays disabled until the first parse attempt. ParseButtonListener enables it
            // even when that parse fails.
            this.exportPButton.setEnabled(false);

            // Add a layout and add in the previous buttons
            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout( new BoxLayout(buttonPanel, BoxLayout.PAGE_AXIS));
            buttonPanel.add(parseButton);
            buttonPanel.add(this.exportPButton);

            // Adding all parse components together
            mathMLPanel.add(mathMLLabel);
            mathMLPanel.add(MathMLHeightPanel);
            mathMLPanel.add(scrollPane);
            mathMLPanel.add(parseButtonPanel);
            mathMLPanel.add(buttonPanel);

            // Panel holding the scroll pane that displays the document
            JPanel centerPanel = new JPanel(new BorderLayout());
            centerPanel.setPreferredSize(new Dimension(100, 200));

            centerPanel.add(topScrollPane);

            // Place the view in the view pane            
            topViewPort.add(this.view);
            topViewPort.setBackground(Color.white);
            
            // Presentation MathML export panel
            JPanel exportPanel = new JPanel(new BorderLayout());
            scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            
            viewport = scrollPane.getViewport();
            this.exportArea = new JTextArea(10, 40);
            viewport.add(this.exportArea);
            viewport.setBackground(Color.white);

            // Adding the whole panel and placing it on the frame
            exportPanel.add(scrollPane);

            // Spacer panel
            JPanel topPanel = new JPanel();
            topPanel.setMinimumSize(new Dimension(dim.width, 50));

            contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.PAGE_AXIS));
            contentPane.add(equationPanel);
            contentPane.add(mathMLPanel);
            contentPane.add(topPanel);
            contentPane.add(centerPanel);
            // A Swing component can have only one parent. Adding topPanel again moves it, so the
            // spacer ends up once, between centerPanel and exportPanel.
            contentPane.add(topPanel);
            contentPane.add(exportPanel);
            // DISPOSE_ON_CLOSE makes windowClosed fire once the frame is disposed, and the window
            // listener then exits the JVM.
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            // Places the frame 100 pixels from the left and 50 from the top, at the requested
            // size.
            frame.setBounds(LEFT_MARGIN, TOP_MARGIN, dim.width, dim.height);
            frame.show();
        }
        
        /**
         * The button listener that will analyze and identify a 
         * click to the Export Presentation MathML button.
         */
        public class PresentationExportButtonListener implements ActionListener {
            public void actionPerformed(ActionEvent ae) {
                // Create a formatter using the current view and a new
                // StringWriter to write out the information
                WmiMathMLPresentationFormatter mfmt = new WmiMathMLPresentationFormatter(view);
                StringWriter writer = new StringWriter();


                try {
                    // Lock and read, format then unlock
                    WmiModelLock.readLock(doc, false);
                    try {
                        mfmt.format(writer, doc);
                    } finally {
                        WmiModelLock.readUnlock(doc);
                    }

                    // Set the writer data to the area
                    exportArea.setText(writer.toString());

                } catch (WmiNoReadAccessException e) {
                    WmiErrorLog.log(e);
                } catch (WmiFormatException e) {
                    WmiErrorLog.log(e);
                }
            }
        }

        /**
         * The button listener that will analyze and identify a 
         * click to the View Image button.
         */
        public class ViewImageButtonListener implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                // The image path is the test file path up to its first ".mml", with ".png" added.
                // For example, "/t/case1.mml" gives "/t/case1.png". A path with no ".mml" makes
                // indexOf return -1, and substring then throws.
                String imageFile = 
                    TestSuiteDirHandler.testSuiteFile.substring(0, TestSuiteDirHandler.testSuiteFile.indexOf(".mml")) + ".png";
                
                try {
                    Runtime.getRuntime().exec("mspaint \"" + imageFile + "\"");
                } catch(IOException e2) {
                    JOptionPane.showMessageDialog(view, "Cannot find image file for test case.", 
                            "View Image", JOptionPane.ERROR_MESSAGE);
                }
            }
        }

        /**
         * The button listener that will analyze and identify a 
         * click to the parse MathML button.
         */
        public class ParseButtonListener implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                // Call the parser
                parser.parseMathML(testFrame.getMathMLArea().getText());
                // The button is enabled after every parse attempt, whatever its result.
                exportPButton.setEnabled(true);
            }
        }

        /**
         * The button listener that will analyze and identify a 
         * click to the load MathML button.
         */
        public class LoadMathMLButtonListener implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                JFileChooser fcOpen = new JFileChooser();
                if (TestSuiteDirHandler.testSuiteDir != null) {
                    fcOpen.setCurrentDirectory(new File(TestSuiteDirHandler.testSuiteDir));
                }
                ExampleFileFilter filter = new ExampleFileFilter();
                filter.addExtension("mml");
                filter.setDescription("MathML Files");

                fcOpen.setFileFilter(filter);
    
                FileReader reader = null;

                if ( fcOpen.showOpenDialog( testFrame.getFrame() ) == JFileChooser.APPROVE_OPTION ) {
                	try {
                		// The chosen path is remembered in a static field so the image listener
                		// can derive the matching ".png" name.
                		TestSuiteDirHandler.testSuiteFile = fcOpen.getSelectedFile().getAbsolutePath();
                		reader = new FileReader(fcOpen.getSelectedFile().getAbsolutePath());
                		char data;
                		int current = 0;
                		StringBuffer buff = new StringBuffer();

                		// The file is read one character at a time until read() returns -1, and
                		// all of it goes into the MathML area unchanged.
                		while((current = reader.read()) != -1){
                			data = (char)current;
                			buff.append(data);
                		}
                		
                		// Load something in the textbox
                		testFrame.getMathMLArea().setText(buff.toString());
                	} catch(FileNotFoundException exc) {
                		JOptionPane.showMessageDialog(view, exc.getMessage(), 
                				"File Not Found", JOptionPane.ERROR_MESSAGE);
                	} catch (IOException exception) {
                		JOptionPane.showMessageDialog(view, exception.getMessage(),
                				"I/O Exception", JOptionPane.ERROR_MESSAGE);
                	} finally {
                		if (reader != null) {
                			try {
                				reader.close();
                			} catch (IOException closeException) {
                				// nothing more can be done
                			}
                		}
                	}
                }
            }
        }

        /**
         * The button listener that will analyze and identify a 
         * click to the Generate MathML button.
         */
        public class GenerateButtonListener implements ActionListener {
            public void actionPerformed(ActionEvent e) {
            	// The area is cleared first, because kernel output is appended to it rather than
            	// replacing it.
            	testFrame.getMathMLArea().setText("");
            	parser.generateMathML(testFrame.getInputField().getText());
            }
        }

        /**
         * The listener that will watch for an Enter to be
         * pressed and then generate MathML based on the string
         * in the field.
         */
        public class InputFieldListener implements KeyListener {
            public void keyPressed(KeyEvent e) {
                // Pressing Enter does the same as the Generate MathML button.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    WmiMathMLImportParserTestApp.testFrame.getMathMLArea().setText("");
                    parser.generateMathML(WmiMathMLImportParserTestApp.testFrame.getInputField().getText());
                }
            }

            public void keyReleased(KeyEvent e) {}
            public void keyTyped(KeyEvent e) {}
        }


        
        /**
         * The window listener that will watch for a close to the
         * testing window.
         */
        private class ViewTestFrameWindowListener extends WindowAdapter {

            public void windowActivated(WindowEvent e) {
                // Activating the window makes its view the active document view.
                WmiMathMLDocumentView.setActiveDocumentView(view);
            }

            public void windowClosed(WindowEvent e) {
                System.exit(0);
            }
        }
    }


    /**
     * This class is used by CommandOptionParser to determine if 
     * the application is running in automated testing.  This 
     * handler will also set automatedTesting to true and will get
     * the next command option as an array of filenames to be tested
     * with the parser.
     *
     */
    protected static class AutomatedHandler extends AbstractOptionHandler {

        protected static boolean automatedTesting = false;
        protected static String[] testFiles;

        protected AutomatedHandler(String optionName){
            String[] exactNames = {optionName};
            addOptionNames(exactNames);
        }

        public void handle(CommandOptionParser p, String[] commandLineOptions) {
            // Set the flag to show the program that it is running automated
            automatedTesting = true;
            // Index 1 holds the single value that numArgs declares. It is split on ";" into
            // individual file paths.
            testFiles = commandLineOptions[1].split(";");
        }

        public static String[] getTestFiles() {
            return testFiles;
        }

        public int numArgs(){
            return 1;
        }
    }

    
    /**
     * This handler reads the next list of arguments to use 
     * it as a directory of test cases to use and set a static
     * field.
     *
     */
    protected static class TestSuiteDirHandler extends AbstractOptionHandler {

        protected static String testSuiteDir;
        protected static String testSuiteFile = "";
    
        protected TestSuiteDirHandler(String optionName) {

            String[] exactNames = {optionName};
            addOptionNames(exactNames);
        }

        public void handle(CommandOptionParser p, String[] commandLineOptions) {
            // Set the test suite directory
            testSuiteDir = commandLineOptions[1];
        }


        public int numArgs(){
            return 1;
        }
    }

}
