package configureTest;

import com.tallezo.mapleta.application.MessageUtils;

import gateway.Gateway;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

import skin.StdFrame;

/**
 * Watches the export of a course module that ManageModules started (the CreateModule in the
 * session under "save.module"): shows the progress until the zip is made, then offers it for
 * download, or shows what went wrong. "cancel" stops the export.
 */
public class MonitorModuleProcessing extends Gateway {

	private static final File MONITOR = new File (ManageModules.HOME,"monitor.html");

	private StdFrame fr;

	public void init () {
		super.init ();
		fr = new StdFrame (this);
		fr.setModuleTitle (MessageUtils.getMessage("ManageModules.ModuleTitle.ExportModule"));
	}

	public void run () {
		CreateModule cm = (CreateModule) getSession().getAttribute ("save.module");

		if (cm == null) {
			die (MessageUtils.getMessage("MonitorModuleProcessing.Error.NoModuleExport"));
			return;
		} // end if

		String action = cgi.getProperty ("actionID","");

		if (action.equals ("cancel")) {
			cm.requestStop ();
			getSession().removeAttribute ("save.module");
			run (ManageModules.class);
			return;
		} // end if

		if (cm.isProcessing ()) {
			cgi.put ("status",MessageUtils.getMessage("MonitorModuleProcessing.Status.Processing"));
			showPage (cm,false);
			return;
		} // end if

		if (!cm.isCreateComplete ()) {
			getSession().removeAttribute ("save.module");
			die (new StringBuilder(MessageUtils.getMessage("MonitorModuleProcessing.Error.ExportFailed")).append(cm.getError()).toString());
			return;
		} // end if

		if (action.equals ("download")) {
			getSession().removeAttribute ("save.module");
			sendModule (cm);
			return;
		} // end if

		cgi.put ("status",MessageUtils.getMessage("MonitorModuleProcessing.Status.Complete"));
		showPage (cm,true);
	}

	/**
	 * The monitor page: while the export runs it offers refresh and cancel, once it is done the
	 * download.
	 */
	private void showPage (CreateModule cm, boolean done) {
		cgi.put ("module name",cm.getModuleName());
		fr.setContent (MONITOR);
		fr.addCrumb ("course_modules_save");
		fr.addButton ("cancel",MessageUtils.getMessage("ManageModules.Button.BackToCMPage.Label"),"doAction('cancel')",
				MessageUtils.getMessage("ManageModules.Button.BackToCMPage.Comment"));

		if (done) {
			fr.addButton ("download",MessageUtils.getMessage("ManageModules.Button.DownloadSavedModule.Label"),
					"doAction('download')",MessageUtils.getMessage("ManageModules.Button.DownloadSavedModule.Comment"));
		} else {
			fr.addButton ("refresh",MessageUtils.getMessage("MonitorModuleProcessing.Button.Refresh.Label"),
					"doAction('monitor')",MessageUtils.getMessage("MonitorModuleProcessing.Button.Refresh.Comment"));
		} // end if

		fr.manage ();
	}

	/**
	 * Sends the zip as an attachment named after the module.
	 */
	private void sendModule (CreateModule cm) {
		File module = cm.getModule();
		HttpServletResponse response = getHttpServletResponse();

		response.setContentType ("application/zip");
		response.setHeader ("Content-Disposition","attachment; filename=\"" + cm.getModuleName() + "\"");
		response.setContentLength ((int) module.length());

		try {
			InputStream in = new FileInputStream (module);

			try {
				OutputStream out = response.getOutputStream();
				byte [] buf = new byte [8192];
				int k;

				while ((k = in.read(buf)) != -1) {
					out.write (buf,0,k);
				} // end while

				out.flush ();
			} finally {
				in.close ();
			} // end try
		} catch (IOException e) {
			die (new StringBuilder(MessageUtils.getMessage("MonitorModuleProcessing.Error.ExportFailed")).append(e.getMessage()).toString());
		} // end try
	}
}
