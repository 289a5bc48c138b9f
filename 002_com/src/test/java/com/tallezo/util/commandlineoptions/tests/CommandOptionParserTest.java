/*
 * Builds a JUnit suite that drives CommandOptionParser through small AbstractOptionHandler
 * subclasses, each of which records what the parser passed to handle(). Parallel static tables
 * hold the input argument vectors and the expected outcomes. configureTests walks these tables by
 * index and wraps each row in a TestCase. Each TestCase builds a fresh parser, registers its
 * handlers, calls process() and compares what the handlers recorded with the row. Whether a
 * CommandOptionException passes or fails the test depends on the row's flag. The handlers expect
 * toHandle[0] to hold the option name without its dash, with the option's arguments after it.
 */
package com.tallezo.util.commandlineoptions.tests;

import com.tallezo.util.commandlineoptions.AbstractOptionHandler;
import com.tallezo.util.commandlineoptions.CommandOptionException;
import com.tallezo.util.commandlineoptions.CommandOptionParser;
import com.tallezo.util.commandlineoptions.GeometryOptionHandler;

import java.util.LinkedList;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class CommandOptionParserTest extends TestSuite
{
    public CommandOptionParserTest()
    {
        this( "CommandOptionParser Test" );
    }

    public CommandOptionParserTest( String name )
    {
        super( name );
    }

    /**
     * The JUnit entry point. configureTests must run before the suite is returned, or the suite
     * holds no tests.
     */
    public static Test suite()
    {
        CommandOptionParserTest targetTest = new CommandOptionParserTest();
        targetTest.configureTests();
        return targetTest;
    }

    /**
     * Row i here lines up with row i of VALID_OPTIONS, TARGET_OPTIONS and EXCEPTION_EXPECTED. A
     * new row must be added to all four, or the loops in configureTests throw
     * ArrayIndexOutOfBoundsException.
     */
    static final String[][] TEST_OPTIONS = {
        {  },         // Empty Options Test
        { "" },       // Empty String Test
        { "-" },      // dash
        { "- " },     // dash space
        { "-b" },     // simple option
        { "-b option" }, // spaces
        { "b" },      // No dash
        { "-b option", "b option" }, // Confirm Nothing Processed
        { "-b", "option", "-b", "option" } // Two options
    };

    /**
     * Each row registers only "b", so "-b" is the only known option in these tests. The
     * argument-test loop also indexes this table, so it needs at least as many rows as
     * ARGUMENT_TEST_OPTIONS.
     */
    static final String[][] VALID_OPTIONS = {
        { "b" },
        { "b" },
        { "b" },
        { "b" },
        { "b" },
        { "b" },
        { "b" },
        { "b" },
        { "b" }
    };

    /**
     * The number of handle() calls expected when setStrict is never called. For example, row 8
     * holds two separate "-b" tokens, so BasicTestHandler counts 2. The single token "-b option"
     * and the bare "b" both count 0.
     */
    static final int[] TARGET_OPTIONS = {
        0, // Empty Options Test
        0, // Empty String
        0, // dash
        0, // dash space
        1, // simple option
        0, // spaces
        0, // No dash
        0, // Confirm Nothing Processed
        2  // Two options
    };

    /**
     * Outcomes in strict mode for the same inputs. A lone dash, a dash followed by a space, and
     * the single token "-b option" are expected to throw. The bare "b" without a dash and the
     * empty input are expected to pass quietly.
     */
    static final boolean[] EXCEPTION_EXPECTED = {
        false, // Empty Options Test
        false, // Empty String
        true,  // dash
        true,  // dash space
        false, // simple option
        true,  // spaces
        false, // No dash
        true,  // Confirm Nothing Processed
        false  // Two options
    };

    /**
     * Each row pairs with NUM_EXPECTED and ARG_SHOULD_FAIL. NUM_EXPECTED is both the count the
     * handler declares through numArgs() and the count it must receive.
     */
    static final String[][] ARGUMENT_TEST_OPTIONS = {
        {  },            // No args
        { "-b" },        // No args 1
        { "-b" },        // One Arg, but none specified
        { "-b", "one" }, // One Argument
        { "-b", "one" },
        { "-b", "one", "two" }, // One Argument, but two specified.
        { "-b", "one", "two" }, // Two arguments
        { "-b", "one", "two" }
    };

    /**
     * For example, row 2 declares 1 argument, but "-b" has nothing after it. Row 7 declares 3 but
     * only two follow. ARG_SHOULD_FAIL marks both rows as expected to throw.
     */
    static final int[] NUM_EXPECTED = {
        0, // No args
        0, // No args 1
        1, // One Arg, but none specified
        1, // One Argument
        0,
        1, // One Argument, but two specified.
        2, // Two arguments
        3  // Two of three specified
    };

    static final boolean[] ARG_SHOULD_FAIL = {
        false, // No args
        false, // No Args 1
        true,  // One Arg, but none specified
        false,
        false,
        false, // One Argument, but two specified.
        false, // Two arguments
        true   // Two of three specified
    };

    /**
     * Each row registers the option "p" with one argument and expects "202". "-p202" supplies the
     * value in one token and "-p", "202" in two. The "203" row is marked to fail because the value
     * received differs from the expected one.
     */
    static final String[][] OPTION_SOURCES = {
        {  },        // No Options
        { "" },      // Empty Options
        { "-" },     // Dash only
        { "- " },    // Dash Space
        { "-p" },    // No Equals
        { "-p202" }, // Concatenated
        { "-p", "202" }, // seperate
        { "-p", "203" }  // wrong one
    };

    static final boolean[] OPTION_SHOULD_FAIL = {
        true,  // No Options
        true,  // Empty Options
        true,  // Dash only
        true,  // Dash Space
        true,  // No Equals
        false, // Concatenated
        false, // seperate
        true   // wrong one
    };

    /**
     * Adds the two fixed tests, then the four geometry cases, then one test per row of each table.
     * The rows get names such as "test-3" or "ConCat-Test-5", which show up in JUnit reports.
     */
    private void configureTests()
    {
        this.addTest( new ConfirmOptionCorrectTestImpl( "Basic Functionality Test" ) );
        this.addTest( new SequenceTestImpl( "Confirm Options Handled in Correct Order/Parsed Correctly" ) );

        // Geometry Tests
        this.addTest( new GeometryTestImpl( "GeometryTest 1 - No Concatenation", new String[]{ "-geometry", "100x100+0+0" }, new int[]{ 100, 100, 0, 0 }, false ) );
        this.addTest( new GeometryTestImpl( "GeometryTest 2 - Concatenation", new String[]{ "-geometry100x100+0+0" }, new int[]{ 100, 100, 0, 0 }, false ) );
        // The expected array is empty, but it is read only after head.isConfigured() returns true,
        // because && short-circuits.
        this.addTest( new GeometryTestImpl( "GeometryTest 3 - Malformed", new String[]{ "-geometry100100p0x0" }, new int[]{ }, true ) );
        // The geometry here is valid, but the expected width is 200 against 100 parsed.
        // isConfigured therefore comes out false and the shouldFail flag lets the test pass, which
        // shows that the comparison catches a wrong value.
        this.addTest( new GeometryTestImpl( "GeometryTest 4 - Verify Test Function", new String[]{ "-geometry100x100+0+0" }, new int[]{ 200, 100, 0, 0 }, true ) );

        for ( int i = 0 ; i < TEST_OPTIONS.length ; i++ )
        {
            this.addTest( new CommandOptionParserTestImpl( "test-" + i, TEST_OPTIONS[i], VALID_OPTIONS[i], TARGET_OPTIONS[i] ) );
        }

        for ( int i = 0 ; i < TEST_OPTIONS.length ; i++ )
        {
            this.addTest( new StrictParserTestImpl( "strict-test-" + i, TEST_OPTIONS[i], VALID_OPTIONS[i], EXCEPTION_EXPECTED[i] ) );
        }

        for ( int i = 0 ; i < ARGUMENT_TEST_OPTIONS.length ; i++ )
        {
            this.addTest( new ArgumentTestImpl( "arg-test-" + i, ARGUMENT_TEST_OPTIONS[i], VALID_OPTIONS[i], NUM_EXPECTED[i], ARG_SHOULD_FAIL[i] ) );
        }

        for ( int i = 0 ; i < OPTION_SOURCES.length ; i++ )
        {
            this.addTest( new ConCatTestImpl( "ConCat-Test-" + i, OPTION_SOURCES[i], new String[]{ "p" }, "202", OPTION_SHOULD_FAIL[i] ) );
        }
    }

    // Tests the Basic Functionality of the Option Parser.
    public class ConfirmOptionTestHandler extends AbstractOptionHandler {
        /**
         * Checks that the parser handed over a name this handler registered. A mismatch is
         * reported as a CommandOptionException, so the caller sees it as a parse error.
         */
        public void handle( CommandOptionParser invoker, String[] toHandle ) throws CommandOptionException {
            /* Check the passed in name against the known names. */
            String[] knownNames = this.getOptionNames();
            boolean bFound = false;
            for ( int i = 0 ; i < knownNames.length ; i++ )
            {
                if ( knownNames[i].equals( toHandle[0] ) )
                {
                    bFound = true;
                    break; // No need to continue.
                }
            }
            if ( !bFound )
            {
                // Didn't match any known names for this option handler...
                throw new CommandOptionException( "Name Received (" + toHandle[0] + ")" +
                        " did not match any of the specified names for this option." );
            }
        }
    }

    /**
     * Extends ArgumentTestHandler only to reuse its settable numArgs(). It stores every slot of
     * toHandle, including the name, so "-g100" is recorded as "g", "100".
     */
    public class SequenceTestHandler extends ArgumentTestHandler
    {
        /**
         * Shared by all handle() calls on one handler, so calling process twice on the same parser
         * would add to the earlier entries.
         */
        LinkedList received = new LinkedList();
        public SequenceTestHandler( String optionName, int numArgs )
        {
            super( numArgs );
            this.addOptionNames( new String[]{ optionName } );
        }

        public void handle( CommandOptionParser invoker, String[] toHandle )
        {
            for ( int i = 0 ; i < toHandle.length ; i++ )
            {
                received.add( toHandle[i] );
            }
        }

        public LinkedList getReceivedOptions()
        {
            return this.received;
        }
    }
    // Tests that we get called in the correct order.
    // Tests that arguments are correctly fed to our handlers.
    // Tests that options handlers only see their arguments.
    public class SequenceTestImpl extends TestCase
    {
        /**
         * "-g100" relies on concatenation, which "g" allows because it is one character long and
         * takes one argument. "geometry" has a multi-character name, so its value comes as a
         * separate token.
         */
        public String OPTIONS[] = { "-g100", "-b", "2", "-q", "-r", "-geometry", "100x100-0+0" };
        /**
         * The results are concatenated per handler in the order g, b, q, r, geometry. That order
         * matches the command line here, so the check confirms that each handler saw only its own
         * tokens.
         */
        public String EXPECTED[] = { "g", "100", "b", "2", "q", "r", "geometry", "100x100-0+0" };
        public SequenceTestImpl( String name ) { super( name ); }

        public void runTest()
        {
            CommandOptionParser parser = new CommandOptionParser();
            try
            {
                parser.setStrict( true );
                SequenceTestHandler g = new SequenceTestHandler( "g", 1 );
                SequenceTestHandler b = new SequenceTestHandler( "b", 1 );
                SequenceTestHandler q = new SequenceTestHandler( "q", 0 );
                SequenceTestHandler r = new SequenceTestHandler( "r", 0 );
                SequenceTestHandler geometry = new SequenceTestHandler( "geometry", 1 );

                parser.addHandler( g );
                parser.addHandler( b );
                parser.addHandler( q );
                parser.addHandler( r );
                parser.addHandler( geometry );

                parser.process( OPTIONS );

                // Verify the Results.
                LinkedList results = new LinkedList();
                results.addAll( g.getReceivedOptions() );
                results.addAll( b.getReceivedOptions() );
                results.addAll( q.getReceivedOptions() );
                results.addAll( r.getReceivedOptions() );
                results.addAll( geometry.getReceivedOptions() );
                String[] theResults = (String[])results.toArray( new String[0] );
                // fail() throws AssertionFailedError, so a length mismatch stops the test here and
                // the loop below never indexes past the end of EXPECTED.
                if ( theResults.length != EXPECTED.length )
                {
                    fail( "Options Received Did not Match Options Expected" );
                }
                for ( int i = 0 ; i < theResults.length ; i++ )
                {
                    if ( !theResults[i].equals( EXPECTED[i] ) )
                    {
                        fail( "Option " + i + " was mismatched. Expected: " + EXPECTED[i] + " Received: " + theResults[i] );
                    }
                }
            }
            catch ( CommandOptionException optionsError )
            {
                fail( "An Exception occured: " + optionsError.getMessage() );
            }
        }
    }

    // Tests that extraneous options are not passed in.
    public class ConfirmOptionCorrectTestImpl extends TestCase
    {
        public ConfirmOptionCorrectTestImpl( String name )
        {
            super( name );
        }

        public void runTest()
        {
            // Building the parser is checked separately from processing, so a setup error gets its
            // own message.
            CommandOptionParser parser = new CommandOptionParser();
            try
            {
                parser.setStrict( true );
                ConfirmOptionTestHandler handler = new ConfirmOptionTestHandler();
                handler.addOptionNames( new String[]{ "b" } );
                parser.addHandler( handler );
            }
            catch ( Exception e )
            {
                fail( "Test Failed to Build Parser Correctly " + e.getMessage() );
            }

            try
            {
                parser.process( new String[] { "-b" } );
            }
            catch ( Exception e )
            {
                fail( "Option -b was not correctly fed to handler" );
            }

            // The same parser that accepted "-b" must reject "-c". Any Exception counts, including
            // one thrown from ConfirmOptionTestHandler.handle.
            boolean bCaught = false;
            try
            {
                parser.process( new String[] { "-c" } );
            }
            catch ( Exception e )
            {
                bCaught = true;
            }
            if ( !bCaught )
            {
                this.fail( "Parser Sent an option to a handler that shouldn't have got it." );
            }
        }
    }

    // Used to support tests for "concatenated" options.
    public class ConCatTestHandler extends AbstractOptionHandler {
        /**
         * Stays null if handle() is never called, which ConCatTestImpl treats as no match.
         */
        public String receivedArg = null;
        /**
         * Returning 1 while the test registers the one-character name "p" makes the inherited
         * isConcatenationAllowed() return true.
         */
        public int numArgs()
        {
            return 1;
        }

        public void handle( CommandOptionParser invokee, String[] toHandle )
        {
            // Slot 0 holds the name, so slot 1 is the option's single argument, "202" for both
            // "-p202" and "-p", "202".
            receivedArg = toHandle[1];
        }

        public String getReceivedArg()
        {
            return receivedArg;
        }
    }


    // Used to support tests that look at the number of arguments received.
    public class ArgumentTestHandler extends AbstractOptionHandler {
        int numArgs = 0;
        int receivedArgs = 0;

        /**
         * The count passed here is both what numArgs() reports to the parser and what the test
         * expects to receive.
         */
        public ArgumentTestHandler( int args )
        {
            this.numArgs = args;
        }

        public int numArgs()
        {
            return numArgs;
        }

        public void handle( CommandOptionParser invoker, String[] toHandle )
        {
            // Subtracts 1 for the name in slot 0. For example, {"b", "one"} gives 1. If handle()
            // is never called the count stays 0.
            this.receivedArgs = toHandle.length - 1;
        }

        public int getReceivedArgs()
        {
            return receivedArgs;
        }
    }

    // Used to support the general option count tests
    public class BasicTestHandler extends AbstractOptionHandler {
        int optionCount = 0;
        /**
         * Counts calls, not arguments, so each matched "-b" adds one no matter what follows it.
         */
        public void handle( CommandOptionParser invoker, String[] toHandle )
        {
            optionCount++;
        }

        public int getOptionCount()
        {
            return optionCount;
        }
    }

    // Tests the GeometryOptionHandler
    public class GeometryTestImpl extends TestCase
    {
        String[] testOptions = null;
        int[] expected = null;
        boolean shouldFail = false;
        public GeometryTestImpl( String name, String[] testOptions, int[] expected, boolean shouldFail )
        {
            super( name );
            this.testOptions = testOptions;
            this.expected = expected;
            this.shouldFail = shouldFail;
        }

        public void runTest()
        {
            CommandOptionParser parser = new CommandOptionParser();
            try
            {
                parser.setStrict( true );
                GeometryOptionHandler head = new GeometryOptionHandler();
                parser.addHandler( head );
                parser.process( this.testOptions );

                // The chain of && stops at the first mismatch and leaves isConfigured false. A row
                // marked shouldFail then passes, either on an exception or on a wrong value.
                boolean isConfigured = head.isConfigured() && this.expected[0] == head.getWidth();
                isConfigured = isConfigured && this.expected[1] == head.getHeight();
                isConfigured = isConfigured && this.expected[2] == head.getXPosition();
                isConfigured = isConfigured && this.expected[3] == head.getYPosition();

                if ( !this.shouldFail && !isConfigured )
                {
                    this.fail( "Failed to Correctly Parse Geometry Options" );
                }
                // When shouldFail is true and nothing threw, the test fails only if every value
                // matched.
                if ( isConfigured && this.shouldFail )
                {
                    this.fail( "This Test Should have had an exception, but didn't" );
                }
            }
            catch ( CommandOptionException coe )
            {
                if ( !this.shouldFail )
                {
                    fail( "An Exception occured: " + coe.getMessage() );
                }
            }
        }
    }

    // Tests that "concatenated" options are correctly handled.
    public class ConCatTestImpl extends TestCase
    {
        String[] testOptions = null;
        String[] validNames = null;
        boolean shouldFail = false;
        String expectedArg = null;

        public ConCatTestImpl( String name, String[] testOptions, String[] validNames, String expectedArg, boolean shouldFail )
        {
            super( name );
            this.testOptions = testOptions;
            this.validNames = validNames;
            this.expectedArg = expectedArg;
            this.shouldFail = shouldFail;
        }

        public void runTest()
        {
            CommandOptionParser parser = new CommandOptionParser();
            try
            {
                parser.setStrict( true );
                ConCatTestHandler h = new ConCatTestHandler();
                h.addOptionNames( validNames );
                parser.addHandler( h );
                parser.process( this.testOptions );
                String receivedArg = h.getReceivedArg();
                boolean bMatch = receivedArg != null;
                // The null check above guards this equals call when handle() was never reached.
                bMatch = bMatch && receivedArg.equals( this.expectedArg );
                // A row marked to fail passes when processing throws or when the received value is
                // missing or different, as with "203".
                if ( !this.shouldFail && !bMatch )
                {
                    this.fail( "Expected Argument: " + this.expectedArg + " but received: " + receivedArg );
                }
                if ( bMatch && this.shouldFail )
                {
                    this.fail( "This Test Should have had an exception, but didn't" );
                }
            }
            catch ( CommandOptionException coe )
            {
                if ( !this.shouldFail )
                {
                    fail( "An Exception occured: " + coe.getMessage() );
                }
            }
        }
    }

    // Tests that the correct number of arguments are processed for user int specified options.
    public class ArgumentTestImpl extends TestCase
    {
        String[] testOptions = null;
        String[] validNames = null;
        int numArgs = 0;
        boolean shouldFail = false;
        public ArgumentTestImpl( String name, String[] testOptions, String[] validNames, int numArgs, boolean shouldFail )
        {
            super( name );
            this.testOptions = testOptions;
            this.validNames = validNames;
            this.numArgs = numArgs;
            this.shouldFail = shouldFail;
        }

        public void runTest()
        {
            CommandOptionParser parser = new CommandOptionParser();
            try
            {
                ArgumentTestHandler h = new ArgumentTestHandler( numArgs );
                h.addOptionNames( this.validNames );
                parser.addHandler( h );
                // setStrict is not called. A row marked to fail passes only by throwing
                // CommandOptionException, because otherwise one of the two checks below fails it.
                parser.process( this.testOptions );
                // This runs before the shouldFail check, so a row that is meant to fail but
                // reaches here with the wrong count reports the count message instead.
                if ( h.getReceivedArgs() != numArgs )
                {
                    this.fail( "Did not receive correct number of arguments. Received: " + h.getReceivedArgs() + " Expected: " + numArgs );
                }
                if ( this.shouldFail )
                {
                    fail( "This Test Should have had an exception, but didn't" );
                }
            }
            catch ( CommandOptionException coe )
            {
                if ( !this.shouldFail )
                {
                    fail( "An Exception occured: " + coe.getMessage() );
                }
            }
        }
    }

    // Tests that no exception is sent for a legal option in strict mode.
    public class StrictParserTestImpl extends TestCase
    {
        String[] testOptions = null;
        String[] validNames = null;
        boolean exceptionExpected = false;
        public StrictParserTestImpl( String name, String[] testOptions, String[] validNames, boolean exceptionExpected )
        {
            super( name );
            this.testOptions = testOptions;
            this.validNames = validNames;
            this.exceptionExpected = exceptionExpected;
        }

        public void runTest()
        {
            CommandOptionParser parser = new CommandOptionParser();
            try
            {
                parser.setStrict( true );
                BasicTestHandler handler = new BasicTestHandler();
                handler.addOptionNames( validNames );
                parser.addHandler( handler );
                // Reaching this line means process accepted the input, which fails any row that
                // expects an exception.
                parser.process( testOptions );
                if ( exceptionExpected )
                {
                    this.fail( "This Test Should have had an exception, but didn't" );
                }
            }
            catch ( CommandOptionException e )
            {
                if ( !exceptionExpected )
                {
                    this.fail( "An Exception " + e + " occured in a strict test while no exception was expected" );
                }
            }
        }
    }

    // Runs a simple library test, specifies strings and valid options
    public class CommandOptionParserTestImpl extends TestCase
    {
        String[] testOptions = null;
        String[] validNames = null;
        int shouldSee = 0;
        public CommandOptionParserTestImpl( String name, String[] testOptions, String[] validNames, int shouldSee )
        {
            super( name );
            this.testOptions = testOptions;
            this.validNames = validNames;
            this.shouldSee = shouldSee;
        }

        /**
         * setStrict is not called here, and any CommandOptionException fails the test. Only the
         * call count in TARGET_OPTIONS is checked.
         */
        public void runTest()
        {
            CommandOptionParser parser = new CommandOptionParser();
            try
            {
                BasicTestHandler head = new BasicTestHandler();
                head.addOptionNames( validNames );
                parser.addHandler( head );
                parser.process( testOptions );
                if ( head.getOptionCount() != this.shouldSee )
                {
                    this.fail( "Did not process correct number of options. was " + head.getOptionCount() + " should be " + this.shouldSee + "." );
                }

            }
            catch ( CommandOptionException e )
            {
                fail( "An Exception occured: " + e.getMessage() );
            }
        }
    }
}
