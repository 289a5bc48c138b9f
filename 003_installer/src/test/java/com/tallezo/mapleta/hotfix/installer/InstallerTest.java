/*
 * Runs the hotfix installer end to end against a Tomcat-like tree in a temporary folder and a
 * PostgreSQL database. installThenRevert builds a webapp with a version file and context.xml, a
 * work folder with files/ and a hotfix.def of one Update, one Add and one Delete, points
 * gatewayHomePath at a temporary folder, then installs and reverts, checking files, backups and
 * both logs. argumentAndBackupErrorsExitWith4 checks that bad arguments and a wrong backup state
 * end with exit code 4. Every run goes through run(), which starts Main in a child JVM.
 */
package com.tallezo.mapleta.hotfix.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs Main in a child JVM whose working directory is a temporary folder, since the installer reads
 * hotfix.def, files/, backup/ and log/ relative to it and may call System.exit.
 */
public class InstallerTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	
	/**
	 * Settings come from system properties with local defaults; the same values go into the
	 * webapp's context.xml below.
	 */
	private static String url = System.getProperty( "db.url", "jdbc:postgresql://localhost:5432/mapleta" );
	private static String user = System.getProperty( "db.user", "mapleta" );
	private static String password = System.getProperty( "db.password", "mapleta" );
	
	@Test
	public void installThenRevert() throws Exception {
		File root = temp.getRoot();
		File webapp = new File( root, "tomcat/webapps/mapleta" );
		write( new File( webapp, "WEB-INF/classes/com/tallezo/mapleta/application/ApplicationResources.properties" ), "SystemAdmin.version.value=10.20\n" );
		// The Resource carries the test's own login, so the installer reaches the database
		// prepared below.
		write( new File( webapp, "META-INF/context.xml" ), String.format( "<Context><Resource name=\"jdbc/mapleta\" username=\"%s\" password=\"%s\" url=\"%s\"/></Context>", user, password, url ) );
		write( new File( webapp, "index.jsp" ), "old index" );
		write( new File( webapp, "obsolete.jsp" ), "obsolete" );
		File gateway = temp.newFolder( "gateway" );
		
		File work = temp.newFolder( "work" );
		write( new File( work, "files/index.jsp" ), "new index" );
		write( new File( work, "files/js/new.js" ), "new script" );
		// Each operation names a source under files/ and a target under the webapp;
		// TomcatInstallPath points at the tree built above.
		write( new File( work, "hotfix.def" ), "Id=1020-001\n" +
				"TomcatInstallPath=" + new File( root, "tomcat" ).getAbsolutePath() + "\n" +
				"Update source=index.jsp target=index.jsp\n" +
				"Add source=js/new.js target=js/new.js\n" +
				"Delete source=obsolete.jsp target=obsolete.jsp\n" );
		
		try( Connection connection = DriverManager.getConnection( url, user, password ) ) {
			// The table is created if missing and the path upserted, so the test runs on an empty
			// database or one holding an earlier value; hotfixlog/hotfixes.log is expected under
			// this path.
			connection.createStatement().execute( "create table if not exists system_properties (key varchar primary key, value varchar)" );
			PreparedStatement upsert = connection.prepareStatement( "insert into system_properties (key, value) values ('gatewayHomePath', ?) on conflict (key) do update set value = excluded.value" );
			upsert.setString( 1, gateway.getAbsolutePath() );
			upsert.executeUpdate();
		}
		
		String out = run( work, 0 );
		assertTrue( out, out.contains( "Maple T.A. hotfix 1020-001 installed." ) );
		assertEquals( "new index", read( new File( webapp, "index.jsp" ) ) );
		assertEquals( "new script", read( new File( webapp, "js/new.js" ) ) );
		assertFalse( new File( webapp, "obsolete.jsp" ).exists() );
		// Backups keep the webapp-relative path under backup/; the added js/new.js had no earlier
		// copy to back up.
		assertEquals( "old index", read( new File( work, "backup/index.jsp" ) ) );
		assertEquals( "obsolete", read( new File( work, "backup/obsolete.jsp" ) ) );
		assertTrue( read( new File( gateway, "hotfixlog/hotfixes.log" ) ).contains( "Maple T.A. hotfix 1020-001 installed." ) );
		assertTrue( read( new File( work, "log/update.log" ) ).contains( "Installing hotfix 1020-001" ) );
		
		// Revert reads the backup/ the install left, so it must run after it in the same work
		// folder.
		out = run( work, 0, "--revert" );
		assertTrue( out, out.contains( "Maple T.A. hotfix 1020-001 reverted." ) );
		assertEquals( "old index", read( new File( webapp, "index.jsp" ) ) );
		assertEquals( "obsolete", read( new File( webapp, "obsolete.jsp" ) ) );
		assertFalse( new File( webapp, "js/new.js" ).exists() );
		assertTrue( read( new File( gateway, "hotfixlog/hotfixes.log" ) ).contains( "Maple T.A. hotfix 1020-001 reverted." ) );
	}
	
	@Test
	public void argumentAndBackupErrorsExitWith4() throws Exception {
		File work = temp.getRoot();
		
		String out = run( work, 4, "--bogus" );
		assertTrue( out, out.contains( "invalid argument '--bogus'" ) && out.contains( "use:" ) );
		
		out = run( work, 4, "--revert" );
		assertTrue( out, out.contains( "You have specified 'revert' but the backup folder" ) );
		
		out = run( work, 4, "--revert", "--force" );
		assertTrue( out, out.contains( "You may not specify both 'revert' and 'force'." ) );
		
		// A non-empty backup/ now makes a plain install end with 4.
		write( new File( work, "backup/index.jsp" ), "old index" );
		out = run( work, 4 );
		assertTrue( out, out.contains( "is not empty" ) );
	}
	
	/**
	 * Runs Main with the test class path in the given working folder, checks its exit code and
	 * returns its output.
	 */
	private static String run( File dir, int expectedExitCode, String... args ) throws Exception {
		List<String> command = new ArrayList<String>( Arrays.asList( System.getProperty( "java.home" ) + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty( "java.class.path" ), Main.class.getName() ) );
		command.addAll( Arrays.asList( args ) );
		// Output and errors share one stream that is read to its end before waitFor, so the child
		// cannot block on a full pipe.
		Process process = new ProcessBuilder( command ).directory( dir ).redirectErrorStream( true ).start();
		String out = new String( process.getInputStream().readAllBytes() );
		// The output is the assertion message, so a wrong exit code shows what Main printed.
		assertEquals( out, expectedExitCode, process.waitFor() );
		return out;
	}
	
	private static void write( File file, String text ) throws Exception {
		file.getParentFile().mkdirs();
		Files.write( file.toPath(), text.getBytes() );
	}
	
	private static String read( File file ) throws Exception {
		return new String( Files.readAllBytes( file.toPath() ) );
	}
}
