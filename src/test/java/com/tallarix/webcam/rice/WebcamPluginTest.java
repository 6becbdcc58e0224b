/*
 * Runs the webcam plug-in's Activator inside a framework that is started once for the whole class,
 * with two fresh dummy cameras for each test. Each test starts the Activator, runs its
 * registrations on the test thread and stops it afterwards. Tags are rendered through
 * DefaultElementFactory, edited through DefaultTagEditorRegistry and inserted through
 * StandardInsertHandlerRegistry. Swing work runs on the event thread through onEdt. The osgi.os
 * system property picks the platform behaviour under test and is reset to linux before each test.
 */
package com.tallarix.webcam.rice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.github.sarxos.webcam.Webcam;
import com.github.sarxos.webcam.WebcamPanel;
import com.github.sarxos.webcam.WebcamPanel.DrawMode;
import com.github.sarxos.webcam.ds.dummy.WebcamDummyDriver;
import com.tallarix.common.graphnav.ui.ISelectionAcceptor;
import com.tallarix.common.graphnav.ui.editor.AbstractOGLMLEditor;
import com.tallarix.common.graphnav.ui.editor.StandardInsertHandlerRegistry;
import com.tallarix.common.graphnav.ui.editor.tags.DefaultTagEditorRegistry;
import com.tallarix.common.graphnav.ui.editor.tags.ITagEditorProvider;
import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.elementfactories.swing.DefaultElementFactory;
import com.tallarix.rice.example.WebcamExample;
import com.tallarix.rice.graphnav.videofeededitors.VideoFeedInsertHandler;
import com.tallarix.webcam.panel.WebcamHandlerPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.jobs.Job;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The plug-in's jobs as the host joins them: the Activator's registrations, then rendering,
 * inserting and editing through the host's registries, with two dummy cameras.
 */
class WebcamPluginTest {

	/**
	 * The tag's attributes, in the order that tag and assertAttributes take their values.
	 */
	private static final String[] ATTRIBUTES = { "source", "resolution", "fillMode", "mirror" };

	/**
	 * These four are shared by all tests and set once in startFramework.
	 */
	private static Framework framework;
	private static BundleContext context;
	private static Document document;
	private static ISelectionAcceptor target;

	/**
	 * JUnit creates a new test instance for each test by default, so each test gets its own
	 * Activator.
	 */
	private final Activator activator = new Activator();

	@BeforeAll
	static void startFramework() throws Exception {
		framework = WebcamExample.startFramework();
		context = framework.getBundleContext();
		document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// The target's document and context are used by the insert handler and the editors.
		target = WebcamExample.createTarget(document);
	}

	@AfterAll
	static void stopFramework() throws Exception {
		framework.stop();
	}

	@BeforeEach
	void startPlugin() throws Exception {
		// System properties outlive a test, so this undoes the macosx and win32 settings that some
		// tests make.
		System.setProperty("osgi.os", "linux");
		// The tests refer to the two cameras as "Dummy Webcam 0" and "Dummy Webcam 1", and
		// loadedFields waits for 2 sources.
		useDummyCameras(2);
		activator.start(context);
		// This runs the registrations at once, so the tests don't wait for the job that start
		// schedules.
		activator.runRegistrations(context);
	}

	@AfterEach
	void stopPlugin() throws Exception {
		activator.stop(context);
	}

	@Test
	void startSchedulesTheRegistrationsAndStopEndsThem() throws Exception {
		// start is expected to have scheduled the job named "Register Tags/Editors".
		assertTrue(waitForRegistrationJob(true));
		List<VideoFeedInsertHandler> insertHandlers = StandardInsertHandlerRegistry.getDefault().getInsertHandlers();
		int registered = insertHandlers.size();
		activator.runRegistrations(context);
		// The registry is static and is never cleared, so each run of the registrations appends
		// one more handler, here at index registered.
		assertEquals(registered + 1, insertHandlers.size());
		assertInstanceOf(WebcamInsertHandler.class, insertHandlers.get(registered));
		Element tag = tag("Dummy Webcam 0", null, null, null);
		assertInstanceOf(WebcamTagEditor.class, editorProvider(tag));
		assertInstanceOf(WebcamHandlerPanel.class, render(tag));

		activator.stop(context);
		activator.runRegistrations(context);
		// After stop, running the registrations adds no handler and removes the tag's element
		// factory, so rendering fails.
		assertEquals(registered + 1, insertHandlers.size());
		assertThrows(OGLMLException.class, () -> render(tag));
		assertFalse(waitForRegistrationJob(false));
	}

	@Test
	void onMacosxStartSchedulesNoRegistrations() throws Exception {
		// Stops the Activator started by startPlugin so that its job is gone before the start on
		// macosx is checked.
		activator.stop(context);
		assertFalse(waitForRegistrationJob(false));
		System.setProperty("osgi.os", "macosx");
		activator.start(context);
		assertFalse(waitForRegistrationJob(true));
	}

	@Test
	void rendersAWebcamTagAsItsCamerasView() throws Exception {
		// Lower-case "fill" is expected to become DrawMode.FILL, and "true" turns mirroring on.
		WebcamPanel view = view(tag("Dummy Webcam 1", "320x240", "fill", "true"));
		assertEquals("Dummy Webcam 1", view.getWebcam().getName());
		assertEquals(new Dimension(320, 240), view.getWebcam().getViewSize());
		assertEquals(DrawMode.FILL, view.getDrawMode());
		assertTrue(view.isMirrored());
		// A camera name the driver doesn't know renders as a container holding a message label.
		assertInstanceOf(JLabel.class, ((Container) render(tag("Missing Webcam", null, null, null))).getComponent(0));
	}

	@Test
	void anInvalidResolutionFallsBackToTheHighestOnLinuxOnly() throws Exception {
		// With "large", which is not a resolution, on linux the camera is expected to get 640x480.
		assertEquals(new Dimension(640, 480), view(tag("Dummy Webcam 0", "large", null, null)).getWebcam().getViewSize());
		System.setProperty("osgi.os", "win32");
		// This uses camera 1, whose size the first line didn't touch, so that on win32 it keeps
		// its 176x144.
		assertEquals(new Dimension(176, 144), view(tag("Dummy Webcam 1", "large", null, null)).getWebcam().getViewSize());
	}

	@Test
	void insertsAWebcamMonitorWithTheChosenAttributes() throws Exception {
		List<VideoFeedInsertHandler> insertHandlers = StandardInsertHandlerRegistry.getDefault().getInsertHandlers();
		// The last handler is the one added by this test's runRegistrations.
		VideoFeedInsertHandler insertHandler = insertHandlers.get(insertHandlers.size() - 1);
		Element baseTag = onEdt(() -> insertHandler.createBaseTag(target));
		assertEquals(WebcamElementFactory.TAG_NAME, baseTag.getTagName());
		assertFalse(baseTag.hasAttributes());
		// The class is abstract, hence the empty subclass; a null existing tag plus a base tag
		// puts the editor in insert mode.
		AbstractOGLMLEditor editor = new AbstractOGLMLEditor(null, baseTag) {
		};
		onEdt(() -> insertHandler.addAttributesToEditor(editor, target, null));
		List<Component> fields = loadedFields(editor, 2);
		// Index 1 of the resolution list is expected to be 320x240. The null return only satisfies
		// Callable.
		onEdt(() -> {
			((JComboBox<?>) fields.get(0)).setSelectedItem("Dummy Webcam 1");
			((JComboBox<?>) fields.get(1)).setSelectedIndex(1);
			((JComboBox<?>) fields.get(2)).setSelectedItem("FILL");
			((JCheckBox) fields.get(3)).doClick();
			return null;
		});
		assertAttributes(onEdt(editor::okPressed), "Dummy Webcam 1", "320x240", "FILL", "true");
	}

	@Test
	void editsAWebcamTagFromItsAttributes() throws Exception {
		// Only webcam tags get a provider; for any other tag getEditorProvider returns null.
		assertNull(editorProvider(document.createElement("label")));
		AbstractOGLMLEditor editor = edit(tag("Dummy Webcam 1", "320x240", "FILL", "true"));
		List<Component> fields = loadedFields(editor, 2);
		assertEquals("Dummy Webcam 1", ((JComboBox<?>) fields.get(0)).getSelectedItem());
		assertEquals("320x240", selectedResolution(fields).getResolutionValue());
		assertEquals("FILL", ((JComboBox<?>) fields.get(2)).getSelectedItem());
		assertTrue(((JCheckBox) fields.get(3)).isSelected());
		// Source and resolution stay as loaded, and they are still written to the replacement tag,
		// as the assertion shows.
		onEdt(() -> {
			((JComboBox<?>) fields.get(2)).setSelectedItem("FIT");
			((JCheckBox) fields.get(3)).doClick();
			return null;
		});
		assertAttributes(onEdt(editor::okPressed), "Dummy Webcam 1", "320x240", "FIT", "false");
	}

	@Test
	void fieldsTurnedBackToTheirFirstValuesAreClean() throws Exception {
		AbstractOGLMLEditor editor = edit(tag("Dummy Webcam 1", "320x240", "FILL", "true"));
		List<Component> fields = loadedFields(editor, 2);
		// Each field is changed and then set back, so no field is dirty and okPressed returns
		// null.
		onEdt(() -> {
			((JComboBox<?>) fields.get(1)).setSelectedIndex(2);
			((JComboBox<?>) fields.get(1)).setSelectedIndex(1);
			((JCheckBox) fields.get(3)).doClick();
			((JCheckBox) fields.get(3)).doClick();
			return null;
		});
		assertNull(onEdt(editor::okPressed));
	}

	@Test
	void offersAnUnlistedResolutionAsACustomEntryOnLinux() throws Exception {
		// Rendering first makes 800x600 a custom size of camera 0, so the editor can list it.
		render(tag("Dummy Webcam 0", "800x600", null, null));
		List<Component> fields = loadedFields(edit(tag("Dummy Webcam 0", "800x600", null, null)), 2);
		assertEquals("800x600 [Custom Resolution]", selectedResolution(fields).toString());
		// 1024x768 is not offered, so the editor selects 800x600 as the best match and stores that
		// value. The list has 4 entries, the custom one included.
		fields = loadedFields(edit(tag("Dummy Webcam 0", "1024x768", null, null)), 2);
		assertEquals("800x600 [Custom Resolution - Best Supported Match]", selectedResolution(fields).toString());
		assertEquals("800x600", selectedResolution(fields).getResolutionValue());
		assertEquals(4, ((JComboBox<?>) fields.get(1)).getItemCount());
	}

	@Test
	void refusesOkWhileNoCameraIsFound() throws Exception {
		AbstractOGLMLEditor editor = edit(tag("Dummy Webcam 1", null, null, null));
		List<Component> fields = loadedFields(editor, 2);
		// The cameras are removed after the editor has loaded two of them; the reload button at
		// index 4 then finds none.
		useDummyCameras(0);
		onEdt(() -> {
			((JButton) fields.get(4)).doClick();
			return null;
		});
		// Waits until the reload has emptied the source list before pressing OK.
		loadedFields(editor, 0);
		// A field's state message is raised by okPressed as an OGLMLException.
		OGLMLException refusal = assertThrows(OGLMLException.class, () -> onEdt(editor::okPressed));
		assertTrue(refusal.getMessage().startsWith("Please select a webcam source."));
	}

	/**
	 * Fresh dummy cameras for each test, without the scan for new ones, whose end takes seconds.
	 */
	private static void useDummyCameras(int count) {
		// A new driver for each test gives the test `count` fresh cameras.
		Webcam.setDriver(new WebcamDummyDriver(count) {
			@Override
			public boolean isScanPossible() {
				return false;
			}
		});
	}

	/**
	 * Takes exactly one value per entry of ATTRIBUTES; a null value leaves that attribute out, so
	 * the tag looks as if the attribute were never set.
	 */
	private static Element tag(String... values) {
		Element tag = document.createElement(WebcamElementFactory.TAG_NAME);
		for (int i = 0; i < ATTRIBUTES.length; ++i) {
			if (values[i] != null) {
				tag.setAttribute(ATTRIBUTES[i], values[i]);
			}
		}
		return tag;
	}

	private static void assertAttributes(Element tag, String... values) {
		for (int i = 0; i < ATTRIBUTES.length; ++i) {
			// The attribute name is the failure message, so a failure shows which attribute
			// differs.
			assertEquals(values[i], tag.getAttribute(ATTRIBUTES[i]), ATTRIBUTES[i]);
		}
	}

	/**
	 * Rendering must happen on the event thread, and a webcam tag is expected to give exactly one
	 * component.
	 */
	private static Component render(Element tag) throws Exception {
		Component[] components = onEdt(() -> DefaultElementFactory.getDefault().getStyledElement(tag, target.getContext()));
		assertEquals(1, components.length);
		return components[0];
	}

	/**
	 * For a camera that was found, the WebcamPanel is the handler panel's only child; for a
	 * missing one the cast fails.
	 */
	private static WebcamPanel view(Element tag) throws Exception {
		return (WebcamPanel) ((Container) render(tag)).getComponent(0);
	}

	private static ITagEditorProvider editorProvider(Element tag) {
		// Wraps the tag in an editor as its existing element, because providers decide from the
		// editor whether they can edit it.
		return DefaultTagEditorRegistry.getDefault().getEditorProvider(new AbstractOGLMLEditor(tag, null) {
		}, target, null);
	}

	private static AbstractOGLMLEditor edit(Element tag) throws Exception {
		AbstractOGLMLEditor editor = new AbstractOGLMLEditor(tag, null) {
		};
		// Throws a NullPointerException if no provider accepts the tag.
		onEdt(() -> DefaultTagEditorRegistry.getDefault().getEditorProvider(editor, target, null)
				.addAttributesToEditor(editor, target, null));
		return editor;
	}

	/**
	 * @return The editor's fields, in the order source, resolution, fill mode, mirror and reload,
	 *         once the given number of sources has loaded.
	 */
	private static List<Component> loadedFields(AbstractOGLMLEditor editor, int sources) throws Exception {
		// Polls up to 500 times, 10 ms apart, for about 5 seconds.
		for (int i = 0; i < 500; ++i) {
			// addParameter adds a label before each field, so removing the JLabels leaves only the
			// fields, in row order.
			List<Component> fields = onEdt(() -> Stream.of(editor.getComponentForCategory("Tag Attributes", null).getComponents())
					.filter(component -> !(component instanceof JLabel)).collect(Collectors.toList()));
			// The source list having the expected count means loading is done; with 0 this also
			// waits for a reload to empty it.
			if (((JComboBox<?>) fields.get(0)).getItemCount() == sources) {
				return fields;
			}
			Thread.sleep(10);
		}
		// fail always throws; its generic return type lets this be the method's return.
		return fail("The sources did not load");
	}

	private static WebcamResolutionComboItem selectedResolution(List<Component> fields) {
		return (WebcamResolutionComboItem) ((JComboBox<?>) fields.get(1)).getSelectedItem();
	}

	/**
	 * Waits up to a second for the registration job to be scheduled or gone, as expected.
	 *
	 * @return Whether the job is scheduled then.
	 */
	private static boolean waitForRegistrationJob(boolean expected) throws InterruptedException {
		// Starting with the opposite of the expected value makes the loop check at least once and
		// stop as soon as the state matches, after at most 100 checks 10 ms apart.
		boolean scheduled = !expected;
		for (int i = 0; i < 100 && scheduled != expected; ++i) {
			// find(null) returns every job, which is then matched by name.
			scheduled = Stream.of(Job.getJobManager().find(null)).anyMatch(job -> job.getName().equals("Register Tags/Editors"));
			Thread.sleep(10);
		}
		return scheduled;
	}

	private static <T> T onEdt(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		// invokeAndWait blocks until the task has run on the event thread. FutureTask keeps
		// whatever exception the call throws.
		SwingUtilities.invokeAndWait(task);
		try {
			return task.get();
		} catch (ExecutionException e) {
			// Rethrows the call's own exception rather than the ExecutionException around it, so
			// assertThrows sees OGLMLException.
			throw (Exception) e.getCause();
		}
	}
}
