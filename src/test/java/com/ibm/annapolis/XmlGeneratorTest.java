/*
 * Runs both NDC XmlGenerator dialogs end to end: raw text goes to a temporary file, the dialog's
 * Open and Write buttons are clicked, and the file chooser each one opens is answered from the
 * test thread. The expected XML shows how each dialog treats a leading * in the product code. A
 * button handler blocks inside a modal chooser, so press queues the click, then finds and drives
 * the chooser.
 */
package com.ibm.annapolis;

import java.awt.Component;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;

/**
 * Drives both dialogs through their buttons and file choosers; needs a display (xvfb-run).
 */
public class XmlGeneratorTest extends TestCase {

	/**
	 * Two records with a blank line between them; only the two records appear in the output.
	 */
	private static final String RAW = "00000001051672 5276 X\n\n00000002050580 *488 Y\n";
	private static final String HEADER = "<?xml version=\"1.0\" encoding=\"windows-1252\"?>\r\n<NDCList>\r\n";

	public void testMapperDialogDropsLeadingStar() throws Exception {
		assertEquals(HEADER + "<ndc lblcode=\"051672\" prodcode=\"5276\"/>\r\n"
				+ "<ndc lblcode=\"050580\" prodcode=\"488\"/>\r\n</NDCList>\r\n",
				convert(new com.ibm.annapolis.ndc_mapper.utils.XmlGenerator()));
	}

	/**
	 * This dialog pads *488 to 0488 and prints product code length counts on System.err, which is
	 * captured here.
	 */
	public void testUtilsDialogZeroesStarsAndCounts() throws Exception {
		final PrintStream err = System.err;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		final String xml;
		try {
			xml = convert(new com.ibm.annapolis.ndc_utils.XmlGenerator());
		} finally {
			System.setErr(err);
		}
		assertEquals(HEADER + "<ndc lblcode=\"051672\" prodcode=\"5276\"/>\r\n"
				+ "<ndc lblcode=\"050580\" prodcode=\"0488\"/>\r\n</NDCList>\r\n", xml);
		assertTrue(printed.toString().contains("cnt_prodcode[4]= 2"));
	}

	public void testCancelledOpenLeavesWriteDisabled() throws Exception {
		final JDialog dialog = new com.ibm.annapolis.ndc_utils.XmlGenerator();
		dialog.setVisible(true);
		try {
			press(button(dialog, "Open Raw File..."), null);
			// Cancelling the open chooser must leave writing disabled.
			assertFalse(button(dialog, "Write to XML File...").isEnabled());
		} finally {
			dialog.dispose();
		}
	}

	private static String convert(final JDialog dialog) throws Exception {
		final Path dir = Files.createTempDirectory("ndc");
		final File raw = dir.resolve("raw.txt").toFile();
		final File xml = dir.resolve("out.xml").toFile();
		Files.write(raw.toPath(), RAW.getBytes("US-ASCII"));
		dialog.setVisible(true);
		try {
			press(button(dialog, "Open Raw File..."), raw);
			press(button(dialog, "Write to XML File..."), xml);
		} finally {
			dialog.dispose();
		}
		return new String(Files.readAllBytes(xml.toPath()), "US-ASCII");
	}

	private static JButton button(final JDialog dialog, final String text) {
		// Only direct children of the content pane are searched.
		for (final Component component : dialog.getContentPane().getComponents()) {
			if (component instanceof JButton && text.equals(((JButton) component).getText())) {
				return (JButton) component;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * Clicks the button, then picks the file in the chooser it opens, or cancels it for null.
	 */
	private static void press(final JButton button, final File file) throws Exception {
		// invokeLater, because doClick opens a modal chooser that would block an invokeAndWait
		// caller until the chooser closed.
		SwingUtilities.invokeLater(button::doClick);
		final JFileChooser chooser = chooser();
		// The chooser is touched on the event thread, which the modal dialog keeps pumping.
		SwingUtilities.invokeAndWait(() -> {
			if (file == null) {
				chooser.cancelSelection();
			} else {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
		// the button's handler has finished once this runs
		SwingUtilities.invokeAndWait(() -> { });
	}

	private static JFileChooser chooser() throws InterruptedException {
		// Polls every 100 ms and gives up after about ten seconds; only direct children of a
		// showing dialog's content pane are checked.
		for (int i = 0; i < 100; i++) {
			for (final Window window : Window.getWindows()) {
				if (window.isShowing() && window instanceof JDialog) {
					for (final Component component : ((JDialog) window).getContentPane().getComponents()) {
						if (component instanceof JFileChooser) {
							return (JFileChooser) component;
						}
					}
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no file chooser opened");
	}
}
