package com.tallarix.rice.example;

import com.github.sarxos.webcam.Webcam;
import com.github.sarxos.webcam.ds.dummy.WebcamDummyDriver;
import com.tallarix.common.graphnav.ui.ISelectionAcceptor;
import com.tallarix.common.graphnav.ui.editor.AbstractOGLMLEditor;
import com.tallarix.common.graphnav.ui.editor.StandardInsertHandlerRegistry;
import com.tallarix.common.graphnav.ui.editor.tags.DefaultTagEditorRegistry;
import com.tallarix.common.graphnav.ui.editor.tags.ITagEditorProvider;
import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.elementfactories.swing.DefaultElementFactory;
import com.tallarix.rice.graphnav.videofeededitors.VideoFeedInsertHandler;
import com.tallarix.webcam.rice.Activator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.osgi.launch.EquinoxFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A short example that does the host application's part: it starts the plug-in in an Equinox
 * framework and shows a document whose tags can be inserted, edited and rendered through the
 * host's registries. With -Dwebcam.dummy=N, webcam-capture's WebcamDummyDriver stands in for N
 * cameras.
 */
public class WebcamExample {

	private final Document document;
	private final ISelectionAcceptor target;
	private final JFrame frame = new JFrame("Webcam Example");
	private final JPanel views = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private final JComboBox<String> tagChoices = new JComboBox<>();
	private final JTextArea markup = new JTextArea(8, 80);

	public WebcamExample() throws Exception {
		document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		document.appendChild(document.createElement("document"));
		target = createTarget(document);
	}

	/**
	 * @return The place in the document that tags are inserted into and edited in.
	 */
	public static ISelectionAcceptor createTarget(Document document) {
		IStyledElementContext<Component> context = new IStyledElementContext<Component>() {
		};
		return new ISelectionAcceptor() {
			@Override
			public Document getDocument() {
				return document;
			}

			@Override
			public IStyledElementContext<Component> getContext() {
				return context;
			}
		};
	}

	/**
	 * Starts the framework as the host does, so that Platform.getOS() answers as it does there.
	 */
	public static Framework startFramework() throws Exception {
		Framework framework = new EquinoxFactory().newFramework(Map.of("osgi.framework.useSystemProperties", "true",
				"osgi.configuration.area", "target/osgi"));
		framework.start();
		return framework;
	}

	public static void main(String[] args) throws Exception {
		Integer dummyCameras = Integer.getInteger("webcam.dummy");
		if (dummyCameras != null) {
			Webcam.setDriver(new WebcamDummyDriver(dummyCameras));
		}
		Framework framework = startFramework();
		BundleContext context = framework.getBundleContext();
		Activator activator = new Activator();
		activator.start(context);
		WebcamExample example = new WebcamExample();
		SwingUtilities.invokeLater(() -> {
			// What the plug-in's job does once the workbench runs; no workbench runs here.
			activator.runRegistrations(context);
			example.show(() -> {
				activator.stop(context);
				framework.stop();
			});
		});
	}

	private void show(AutoCloseable onClose) {
		JToolBar toolBar = new JToolBar();
		for (VideoFeedInsertHandler insertHandler : StandardInsertHandlerRegistry.getDefault().getInsertHandlers()) {
			JButton insertButton = new JButton(insertHandler.getTypeDescription(), insertHandler.getIcon());
			insertButton.setEnabled(insertHandler.canInsert(target));
			insertButton.addActionListener(event -> insert(insertHandler));
			toolBar.add(insertButton);
		}
		toolBar.addSeparator();
		toolBar.add(tagChoices);
		JButton editButton = new JButton("Edit Tag");
		editButton.addActionListener(event -> edit());
		toolBar.add(editButton);
		markup.setEditable(false);

		frame.add(toolBar, BorderLayout.NORTH);
		frame.add(new JScrollPane(views), BorderLayout.CENTER);
		frame.add(new JScrollPane(markup), BorderLayout.SOUTH);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent event) {
				try {
					onClose.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.exit(0);
			}
		});
		refresh();
		frame.setSize(1100, 800);
		frame.setVisible(true);
	}

	private void insert(VideoFeedInsertHandler insertHandler) {
		AbstractOGLMLEditor editor = new AbstractOGLMLEditor(null, insertHandler.createBaseTag(target)) {
		};
		insertHandler.addAttributesToEditor(editor, target, null);
		Element tag = editor.showDialog(frame);
		if (tag != null) {
			document.getDocumentElement().appendChild(tag);
			refresh();
		}
	}

	private void edit() {
		if (tagChoices.getSelectedIndex() < 0) {
			return;
		}
		Element existing = getTags().get(tagChoices.getSelectedIndex());
		AbstractOGLMLEditor editor = new AbstractOGLMLEditor(existing, null) {
		};
		ITagEditorProvider editorProvider = DefaultTagEditorRegistry.getDefault().getEditorProvider(editor, target, null);
		if (editorProvider == null) {
			return;
		}
		editorProvider.addAttributesToEditor(editor, target, null);
		Element replacement = editor.showDialog(frame);
		if (replacement != null) {
			document.getDocumentElement().replaceChild(replacement, existing);
			refresh();
		}
	}

	private List<Element> getTags() {
		List<Element> tags = new ArrayList<>();
		for (Node node = document.getDocumentElement().getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				tags.add((Element) node);
			}
		}
		return tags;
	}

	/**
	 * Renders the document's tags again and shows its markup.
	 */
	private void refresh() {
		views.removeAll();
		tagChoices.removeAllItems();
		List<Element> tags = getTags();
		for (int i = 0; i < tags.size(); ++i) {
			tagChoices.addItem((i + 1) + ": " + tags.get(i).getTagName());
			try {
				for (Component component : DefaultElementFactory.getDefault().getStyledElement(tags.get(i), target.getContext())) {
					views.add(component);
				}
			} catch (OGLMLException e) {
				views.add(new JLabel(e.getMessage()));
			}
		}
		tagChoices.setSelectedIndex(tags.size() - 1);
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(writer));
			markup.setText(writer.toString());
		} catch (Exception e) {
			markup.setText(e.toString());
		}
		views.revalidate();
		views.repaint();
	}
}
