/*
 * Registers the webcam element factory, tag editor and insert handler with shared editor
 * registries once the workbench is running, and removes the element factory on stop. Outside
 * macOS, start schedules a job that reschedules itself until the workbench runs, then passes
 * runRegistrations to the Swing event thread. The static plugin field, cleared by stop, tells both
 * steps that the bundle has stopped.
 */
package com.tallarix.webcam.rice;

import com.tallarix.common.graphnav.ui.editor.StandardInsertHandlerRegistry;
import com.tallarix.common.graphnav.ui.editor.tags.DefaultTagEditorRegistry;
import com.tallarix.common.oglml.elementfactories.swing.DefaultElementFactory;

import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.tallarix.webcam.rice"; //$NON-NLS-1$
	
	// The shared instance
	private static Activator plugin;
	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		
		// Handlers are registered explicitly through a job once the workbench is running.
		// This is skipped on macosx.
		if (Platform.OS_MACOSX.equals(Platform.getOS())) {
			return;
		}
		
		Job registrationJob = new Job("Register Tags/Editors") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The plugin has been stopped.
				if (plugin == null) {
					return Status.OK_STATUS;
				}
				// Workbench isn't running yet - try again later.
				if (!PlatformUI.isWorkbenchRunning()) {
					// Schedules this same job again, so it keeps polling until the workbench is
					// running.
					schedule();
				}
				else {
					// Hands the registrations to the Swing event dispatch thread instead of
					// running them on the job's worker thread.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							runRegistrations(context);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};

		registrationJob.schedule();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		if (!Platform.OS_MACOSX.equals(Platform.getOS())) {
			DefaultElementFactory.getDefault().unsetElementFactory(WebcamElementFactory.TAG_NAME, new WebcamElementFactory());
		}
		plugin = null;
		super.stop(context);
	}
	
	public void runRegistrations(BundleContext context) {
		// Stop may run between the job posting this call and the event thread running it; this
		// check skips registering into a stopped bundle.
		if (plugin == null) {
			return;
		}
		DefaultElementFactory.getDefault().setElementFactory(WebcamElementFactory.TAG_NAME, new WebcamElementFactory());
		WebcamInsertHandler webcamInsertHandler = new WebcamInsertHandler();
		DefaultTagEditorRegistry.getDefault().registerEditorProvider(webcamInsertHandler.getWebcamGeneralTagEditor());
		StandardInsertHandlerRegistry.getDefault().addInsertHandler(webcamInsertHandler);
	}

	public static Activator getDefault() {
		return plugin;
	}

}
