/*
 * Opens an SWT window that lists the .site files in the scrapper home's scripts directory, with
 * buttons to run the selected site, run all sites, show format help or quit, and a read-only log
 * box below. The constructor builds the directories from the scrapper.home system property.
 * buildUI lays out the widgets and routes the Scraper's log to the text box, and run pumps the
 * event loop until the window closes. Every widget reports to widgetSelected, which tells them
 * apart by source object.
 */
package privevia.scrapper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ScrapperLauncher implements SelectionListener
{
	private String m_scrapperHome = null;
	private ScrapperHelper m_helper = null;
	/**
	 * Created at construction, so the display exists before buildUI runs; SWT requires later
	 * widget calls to come from this same thread.
	 */
	private Display display = new Display();
	private Shell shell = new Shell(display);
	/**
	 * Button labels only; widgetSelected matches buttons by object, so changing these strings does
	 * not change dispatch.
	 */
	private static final String BUTTON_RUNALL = "모두 실행하기";
	private static final String BUTTON_RUN = "실행하기";
	private static final String BUTTON_HELP = "도움말";
	private static final String BUTTON_EXIT = "끝";
	private static final String HELP_TEXT = "A site file holds five lines: version, description, URL, script file, output file.\n"
			+ "A script starts with a version and a description line, then one command a line:\n"
			+ "skip,curr|start|until,n or text\n"
			+ "text,start[,end]\n"
			+ "link,outputFile,scriptFile[,n]\n"
			+ "print,text\n"
			+ "run,siteFile[,title]\n"
			+ "time[,format]\n"
			+ "# comment";
	private Button buttonRunAll = null;
	private Button buttonRun = null;
	private Button buttonHelp = null;
	private Button buttonExit = null;
	private List listSite = null;
	private Text m_textLog = null;

    public ScrapperLauncher() {
        // keep home dir of the scrapper.
        m_scrapperHome = System.getProperty("scrapper.home", "..");

        // scrapper helper
        m_helper = new ScrapperHelper();
        
        // set scripts dir
        m_helper.setScriptDir(m_scrapperHome + "/scripts");
        m_helper.setOutputDir(m_scrapperHome + "/output");
	}
	
	public void buildUI()
	{
		shell.setText("Scraper Launcher" + " (E:v" + m_helper.getScraper().getEngineVersion() + ", S:v" + m_helper.getScraper().getScriptVersion() + ")");
		try
		{
			// A missing or unreadable icon is only printed, and the window opens without it.
			Image image = new Image(display, m_scrapperHome + "/images/TOpooh6.ico");
			shell.setImage(image);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// The list fills column one across four rows, the four buttons stack in column two, and
		// the log box spans both columns below.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		shell.setLayout(gridLayout);

		// SWT.DEFAULT is -1, which sets every style bit.
		listSite = new List(shell, SWT.DEFAULT);
		GridData data = new GridData();
		data.widthHint = 200;
		data.verticalAlignment = SWT.FILL;
		data.verticalSpan = 4;
		listSite.setLayoutData(data);
		listSite.addSelectionListener(this);

		// fill the list with the site files
		String[] fileList = m_helper.getSiteFileList();
		// A null result from a missing scripts directory leaves the list empty instead of failing.
		if (fileList != null)
		{
			for (int i = 0; i < fileList.length; i++)
			{
				String filename = fileList[i];
				listSite.add(filename);
			}
		}

		buttonRunAll = new Button(shell, SWT.PUSH);
		buttonRunAll.setText(BUTTON_RUNALL);
		data = new GridData();
		data.widthHint = 100;
		data.heightHint = 30;
		buttonRunAll.setLayoutData(data);
		buttonRunAll.addSelectionListener(this);

		buttonRun = new Button(shell, SWT.PUSH);
		buttonRun.setText(BUTTON_RUN);
		data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		data.widthHint = 100;
		data.heightHint = 30;
		buttonRun.setLayoutData(data);
		buttonRun.addSelectionListener(this);

		buttonHelp = new Button(shell, SWT.PUSH);
		buttonHelp.setText(BUTTON_HELP);
		data = new GridData();
		data.widthHint = 100;
		data.heightHint = 30;
		buttonHelp.setLayoutData(data);
		buttonHelp.addSelectionListener(this);

		buttonExit = new Button(shell, SWT.PUSH);
		buttonExit.setText(BUTTON_EXIT);
		data = new GridData();
		data.widthHint = 100;
		data.heightHint = 30;
		buttonExit.setLayoutData(data);
		buttonExit.addSelectionListener(this);

		// log output
		ScrolledComposite sc = new ScrolledComposite(shell, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		data = new GridData();
		data.horizontalSpan = 2;
		data.heightHint = 50;
		data.widthHint = 300;
		sc.setLayoutData(data);
		Composite content = new Composite(sc, SWT.NONE);
		sc.setContent(content);
		FillLayout layout = new FillLayout();
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		// The content has no children yet here, so it is sized again after the text widget is
		// added.
		sc.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		content.setLayout(layout);
		m_textLog = new Text(content, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL);
		m_textLog.append("Welcome." + "\r\n");
		m_textLog.setBackground(new Color(display, 0xFF, 0xFF, 0xFF));
		
		// log - attach text widget as logger which implement ILogger interface. 
		m_helper.setScrapperLogger(new ScrapperLauncherLogger(m_textLog));
		
		content.setSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shell.pack();
		shell.open();		
	}

	public void run()
	{
		buildUI();
		while (!shell.isDisposed())
		{
			// readAndDispatch returns false when no event is pending, so sleep waits instead of
			// spinning.
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

	public static void main(String[] args)
	{
		ScrapperLauncher launcher = new ScrapperLauncher();
		launcher.run();
	}

	public void widgetDefaultSelected(SelectionEvent event)
	{
	}

	public void widgetSelected(SelectionEvent event)
	{
		if (event.getSource().equals(buttonExit))
		{
			// Ends the JVM at once with exit status 1, without leaving the event loop or disposing
			// the display.
			System.exit(1);
		} else if (event.getSource().equals(buttonRunAll))
		{
			try
			{
				// Runs synchronously on the UI thread, so the window does not respond until every
				// site finishes.
				m_helper.scrapAllSite();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		} else if (event.getSource().equals(buttonRun))
		{
			try
			{
				// With nothing selected the index is -1 and the button does nothing.
				if (listSite.getSelectionIndex() > -1)
				{
					// The item text is the bare site file name, which is passed with the helper's
					// script directory to the Scraper.
					m_helper.scrapSite(listSite.getItem(listSite.getSelectionIndex()));
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		} else if (event.getSource().equals(buttonHelp))
		{
			MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
			box.setText(BUTTON_HELP);
			box.setMessage(HELP_TEXT);
			box.open();
		} else if (event.getSource().equals(listSite))
		{
			System.out.println("bingo!!");
		}
	}
}
