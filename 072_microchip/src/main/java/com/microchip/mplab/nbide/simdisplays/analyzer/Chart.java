package com.microchip.mplab.nbide.simdisplays.analyzer;

import com.microchip.mplab.mdbcore.common.streamingdata.AnalyzerEntry;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDResult;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.nbide.simdisplays.analyzer.AnalyzerSettingsPanel.Setup;
import com.microchip.mplab.nbide.simdisplays.analyzer.ChannelDesc.Type;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.ChartProgressEvent;
import org.jfree.chart.labels.StandardXYItemLabelGenerator;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.data.Range;
import org.jfree.data.RangeType;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class Chart implements DataConsumerInterface, Runnable {

    private JFreeChart jchart = null;
    private ChartPanel chartPanel = null;
    public static final int MAX_CHANNEL_PER_CHART = 16;
    private static final int CHART_WIDTH = 50;
    /**
     * Margin around the visible window, in cycles; HALF_CHART_WIDTH is half of CHART_WIDTH.
     */
    private static final int HALF_CHART_WIDTH = 25;
    private CombinedDomainXYPlot plot = null;
    private XYSeriesCollection[] datasets = null;
    private ArrayList<ChannelDesc> channels = null; //list of individual channels in the chart
    //channel -> xydataset(1)
    private LinkedBlockingQueue<AnalyzerEntry> rawSimData = null; //stores the raw data from the simulator/debugger
    /**
     * Index of the last raw entry plotted.
     */
    private int rawLastPlotIndex = 0; //last data point plotted from the simulation data
    private boolean doneAnalyzerProcessing = true; //set when the analyzer is done processing a simulator cycle entry
    /**
     * Volatile because it is written by the chart panel's progress callback on the event thread
     * and polled in run() while waiting for a redraw to finish.
     */
    private volatile boolean bChartPanelDrawing = false; //set after a chart repaint request and cleared after the drawing is complete
    private volatile long lastFirstCycleInChart = 0; //used for screen scrolling right and left
    //Note 'chart' refers to the entire chart, 'chart panel' refers to the single channel view
    //'channel' and 'chart panel' are 1:1 so they are used interchangeably
    public Map<Setup, String> setup = new EnumMap<Setup, String>(Setup.class); //setup coming from the dialog
    private boolean setupRealTimeUpdate = false;
    /**
     * Capacity of the rawSimData ring; receive() drops the oldest entry when the queue reaches
     * this size, so at most setupBufSize - 1 entries are kept (10000 gives 9999).
     */
    private int setupBufSize = 10000;
    private long curMinX = 0;
    private long curMaxX = 0;
    private static int SLIDER_INITIAL_VALUE = 50;
    /**
     * Slider position last applied by adjustChartScroll(); scrolling works on the difference from
     * it, so it must be updated after every adjustment.
     */
    private double chartScrolllastValue = 0;

    public Chart() {
        this.plot = new CombinedDomainXYPlot(new NumberAxis("Cycle")) {

            //override to disable range zooming on the combined plot
            @Override
            public boolean isRangeZoomable() {
                return false;
            }
        };
        // Slot i belongs to the channel at index i of channels; both must stay aligned, and a
        // chart holds at most MAX_CHANNEL_PER_CHART channels.
        this.datasets = new XYSeriesCollection[MAX_CHANNEL_PER_CHART];
        this.channels = new ArrayList<ChannelDesc>();
        this.rawSimData = new LinkedBlockingQueue<AnalyzerEntry>();
    }

    public ChartPanel createChartPanel(String projName) {
        // create a jchart object associated with combined plot object
        jchart = new JFreeChart(plot);
        jchart.setBorderPaint(Color.black);
        jchart.setBorderVisible(true);
        jchart.setBackgroundPaint(Color.white);
        jchart.setAntiAlias(false);
        plot.setBackgroundPaint(Color.lightGray);
        plot.setDomainGridlinePaint(Color.white);
        plot.setRangeGridlinePaint(Color.white);
        plot.setRangePannable(false);

        // modify the default axis range at start
        NumberAxis domainAxis = new NumberAxis();
        // The domain axis shows cycle numbers, so it uses only positive values with integer ticks
        // and never auto-ranges; run() and adjustChartScroll() set its range explicitly.
        domainAxis.setRangeType(RangeType.POSITIVE);
        domainAxis.setAutoRangeIncludesZero(false);
        domainAxis.setAutoRangeStickyZero(false);
        domainAxis.setAutoRange(false);
        domainAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        plot.setDomainAxis(domainAxis);
        plot.setDomainPannable(true);

        XYStepRenderer renderer = new XYStepRenderer();
        renderer.setSeriesStroke(0, new BasicStroke(2.0f));
        renderer.setSeriesStroke(1, new BasicStroke(2.0f));
        renderer.setDefaultToolTipGenerator(new StandardXYToolTipGenerator()); // provide the tooltip
        renderer.setDefaultEntityRadius(6);
        renderer.setDefaultItemLabelGenerator(new StandardXYItemLabelGenerator());
        renderer.setDefaultItemLabelsVisible(true);
        renderer.setDefaultItemLabelFont(new Font("Dialog", 1, 14));
        plot.setRenderer(renderer);

        // return a new chart panel that tracks the drawing progress
        chartPanel = new ChartPanel(jchart) {

            @Override
            public void chartProgress(ChartProgressEvent cpe) {
                // DRAWING_FINISHED clears the drawing flag; any other progress event sets it,
                // which lets the realtime wait in run() end once a repaint has completed.
                if (cpe.getType() == ChartProgressEvent.DRAWING_FINISHED) {
                    //Note: this is a workaround check for chart redraw completion (at the end of plot.draw())
                    //WARNING: this could actually cause problem if next step after
                    // the cycle is from the start of the cycle come too quickly
                    //TODO: create a workaround to fix this so the next step after brk is
                    // from the same start of the cycle
                    //add a simple FIFO queue of cycles being redrawn to delay
                    // the addition of the next cycle into the buffer
                    bChartPanelDrawing = false;
                } else {
                    bChartPanelDrawing = true;
                }
            }
        };

        return chartPanel;
    }

    public void restoreAutoBounds() {
        chartPanel.restoreAutoBounds();
    }

    public void restoreYBounds() {
        chartPanel.restoreAutoRangeBounds();
    }

    public void restoreXBounds() {
        chartPanel.restoreAutoDomainBounds();
    }

    public boolean hasChannels() {
        return this.channels.size() > 0;
    }

    public void toggleTraceline() {
        boolean state = chartPanel.getHorizontalAxisTrace();
        chartPanel.setHorizontalAxisTrace(!state);
    }

    /**
     * The raw queue is cleared outside the lock; it is a concurrent queue, while the series clear
     * needs the same monitor as the refill in run().
     */
    public void clearAllChannelData() {
        this.rawSimData.clear();
        synchronized (this) {
            for (int ch = 0; ch < this.channels.size(); ch++) {
                this.datasets[ch].getSeries(0).clear();
            }
        }
    }

    /**
     * Removes subplots from the last slot down, so removing one subplot never shifts the position
     * of a subplot still to be removed.
     */
    public void removeAllChannels() {
        List<XYPlot> subplots = this.plot.getSubplots();
        if (subplots.isEmpty()) {
            return;
        }
        for (int ch = this.datasets.length - 1; ch >= 0; ch--) {
            if (this.datasets[ch] != null) {
                XYPlot subplot = (ch < subplots.size()) ? subplots.get(ch) : null;
                if (subplot != null) {
                    this.plot.remove(subplot);
                }
                this.datasets[ch] = null;
            }
        }
        this.channels.clear();
    }

    public String[] getChannelPinNamesArray() {
        //gets a list of pins associated with digital pins only in the current chart
        //this will be used by the trigger menu to filter out unnecessary pins that
        //are not part of the chart
        ArrayList<String> names = getChannelPinNames();
        return names.toArray(new String[names.size()]);
    }

    public ArrayList<String> getChannelPinNames() {
        //gets a list of pins associated with digital pins only in the current chart
        //this will be used by the trigger menu to filter out unnecessary pins that
        //are not part of the chart
        ArrayList<String> names = new ArrayList<String>();
        for (ChannelDesc desc : this.channels) {
            if (desc.getType() == Type.DIGITAL_PIN) {
                names.add(desc.getName());
            }
        }
        return names;
    }

    public ArrayList<String> getChannelPinAndBusPinNames() {
        //gets a list of the digital pins and the pins used by buses in the current chart
        //this will be used by the trigger menu to filter out unnecessary pins that
        //are not part of the chart
        ArrayList<String> names = new ArrayList<String>();
        for (ChannelDesc desc : this.channels) {
            if (desc.getType() == Type.DIGITAL_PIN) {
                names.add(desc.getName());
            } else if (desc.getType() == Type.BUS) {
                ArrayList<String> pinNames = desc.getBusDesc();
                names.addAll(pinNames);
            }
        }

        //remove dups since there may be buss's that used the same pin
        //as another pin or another bus
        HashSet h = new HashSet();
        h.addAll(names);
        names.clear();
        names.addAll(h);

        return names;
    }

    public String[] getChannelBusNamesArray() {
        //gets a list of the bus names in the current chart
        ArrayList<String> names = new ArrayList<String>();
        for (ChannelDesc desc : this.channels) {
            if (desc.getType() == Type.BUS) {
                names.add(desc.getName());
            }
        }
        return names.toArray(new String[names.size()]);
    }

    public String[] getChannelBusPinElements(String busName) {
        //gets a list of pin elements of the given selected bus in the trigger menu
        ArrayList<String> names = new ArrayList<String>();
        for (ChannelDesc desc : this.channels) {
            if (desc.getType() == Type.BUS) {
                if (desc.getName().equalsIgnoreCase(busName)) {
                    names = desc.getBusDesc();
                    return names.toArray(new String[names.size()]);
                }
            }
        }
        // A null return means no bus in the chart has this name (compared ignoring case).
        return null;
    }

    public void updatePinChannels(String[] pins) {

        ArrayList<String> selectedPins = new ArrayList<String>(Arrays.asList(pins));

        //remove unselected channels first
        for (int i = this.channels.size() - 1; i >= 0; i--) {
            ChannelDesc desc = this.channels.get(i);
            if (desc.getType() == Type.DIGITAL_PIN) {
                String pin = desc.getName();
                if (!selectedPins.contains(pin)) {
                    this.channels.remove(desc);
                    this.plot.remove(desc.getSubplot());
                    System.arraycopy(this.datasets, i + 1, this.datasets, i, this.datasets.length - i - 1);
                    this.datasets[this.datasets.length - 1] = null;
                }
            }
        }

        //add selected channels
        for (String pin : selectedPins) {
            // addChannel() ignores names already present, so re-adding every selected pin adds
            // only the new ones.
            addDigitalPinChannel(pin);
        }
    }

    public void updateBusChannels(TreeMap<String, String[]> busesAndElements) {
        //remove unselected channels first
        for (int i = this.channels.size() - 1; i >= 0; i--) {
            ChannelDesc desc = this.channels.get(i);
            if (desc.getType() == Type.BUS) {
                String bus = desc.getName();
                if (!busesAndElements.containsKey(bus)) {
                    this.channels.remove(desc);
                    this.plot.remove(desc.getSubplot());
                    System.arraycopy(this.datasets, i + 1, this.datasets, i, this.datasets.length - i - 1);
                    this.datasets[this.datasets.length - 1] = null;
                }
            }
        }
        //for each bus, get list of channels
        for (Map.Entry<String, String[]> entry : busesAndElements.entrySet()) {
            String bus = entry.getKey();
            String[] elements = entry.getValue();
            // A bus that maps to null is kept if already present but is never added.
            if (elements != null) {
                addBusChannel(bus, new ArrayList<String>(Arrays.asList(elements)));
            }
        }
    }

    public void addDigitalPinChannel(String name) {
        //add individual channel
        ChannelDesc channel = new ChannelDesc(name, Type.DIGITAL_PIN, null);
        addChannel(channel);
    }

    public void addAnalogPinChannel(String name) {
        //add individual channel
        ChannelDesc channel = new ChannelDesc(name, Type.ANALOG_PIN, null);
        addChannel(channel);
    }

    public void addBusChannel(String name, ArrayList<String> busComponent) {
        //add individual channel
        ChannelDesc channel = new ChannelDesc(name, Type.BUS, busComponent);
        addChannel(channel);
    }

    public void addChannel(ChannelDesc channel) {

        //find if channel is already added
        for (ChannelDesc desc : this.channels) {
            if (desc.isSame(channel)) {
                if (desc.getType() == Type.BUS) {
                    //update the desc with recent list sequence
                    desc.changeBusDesc(channel.getBusDesc());
                }
                return;
            }
        }

        XYStepRenderer renderer = new XYStepRenderer();
        renderer.setSeriesStroke(0, new BasicStroke(2.0f));
        renderer.setDefaultToolTipGenerator(new StandardXYToolTipGenerator()); // provide the tooltip
        renderer.setDefaultEntityRadius(6);

        NumberAxis rangeAxis = null;

        if (channel.getType() == Type.DIGITAL_PIN) {
            //setup range axis
            rangeAxis = new NumberAxis();
            rangeAxis.setAutoRangeIncludesZero(false);
            rangeAxis.setAutoRange(false);
            // With a range of -0.5..1.5 and a tick of 1, only the Low (0) and High (1) ticks get
            // labels, and the step line keeps clear of the plot edges.
            rangeAxis.setRange(-0.5, 1.5);

            rangeAxis.setTickUnit(new NumberTickUnit(1) {

                @Override
                public String valueToString(double value) {
                    return (value == 1.0) ? "High" : (value == 0.0) ? "Low" : "";
                }
            });
        } else if (channel.getType() == Type.ANALOG_PIN) {
            //setup range axis
            rangeAxis = new NumberAxis();
            rangeAxis.setAutoRange(true);
            rangeAxis.setUpperMargin(0.15);
            rangeAxis.setLowerMargin(0.15);

        } else if (channel.getType() == Type.BUS) {

            //setup range axis
            rangeAxis = new NumberAxis();
            rangeAxis.setAutoRange(true);
            // Margins are fractions of the data range: for a bus that spans 0..10, 2 adds 20 above
            // and 0.5 adds 5 below, which leaves room for the value labels.
            rangeAxis.setUpperMargin(2);
            rangeAxis.setLowerMargin(0.5);
            rangeAxis.setTickUnit(new NumberTickUnit(2));

            renderer.setDefaultItemLabelGenerator(new StandardXYItemLabelGenerator());
            renderer.setDefaultItemLabelsVisible(true);
            renderer.setDefaultItemLabelFont(new Font("Dialog", 1, 12));
        } else {
            // Channels of any other type are ignored and never added.
            return;
        }

        this.channels.add(channel);
        //create channel->xydataset relationship
        int channelPos = this.channels.indexOf(channel);
        // A series built with autoSort true keeps its points ordered by cycle.
        XYSeries xyChannel = new XYSeries(channel.getName(), true);
        this.datasets[channelPos] = new XYSeriesCollection(xyChannel);

        //create a new plot for this dataset
        //TODO: add domain axis here so that every one can have their own
        //own zoom, pan, and scrolling.  Use of combined plot has caused
        //specific subplots apply to only the current mouse event
        //e.g. doing a zoom in one channel will cause all channels to zoom
        //during mouse click release
        XYPlot subplot = new XYPlot(datasets[channelPos], null, rangeAxis, renderer);

        subplot.setBackgroundPaint((channel.getType() == Type.BUS) ? Color.lightGray : Color.lightGray);
        subplot.setDomainGridlinePaint(Color.white);
        subplot.setRangeGridlinePaint(Color.white);

        this.plot.add(subplot);
        channel.setSubplot(subplot);
    }

    @Override
    public void run() {

        this.bChartPanelDrawing = true;
        //pull entries from the raw sim data FIFO queue and update the datasets
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                long cycle = 0;
                synchronized (Chart.this) {
                    //clear the series since we're going to fill the whole range again
                    AnalyzerEntry[] rawSimArray = Chart.this.rawSimData.toArray(new AnalyzerEntry[0]);
                    if (rawSimArray.length > 0) {
                        Chart.this.curMinX = rawSimArray[0].getCycle();
                    } else {
                        Chart.this.curMinX = 0;
                    }
                    for (int ch = 0; ch < Chart.this.channels.size(); ch++) {
                        Chart.this.datasets[ch].getSeries(0).clear();
                    }

                    for (AnalyzerEntry entry : rawSimArray) {
                        cycle = entry.getCycle();
                        for (int ch = 0; ch < Chart.this.channels.size(); ch++) {
                            // Points are added with notify=false, so listeners see no event for
                            // each point; a single event fires after the loop.
                            Chart.this.datasets[ch].getSeries(0).add(cycle, Chart.this.channels.get(ch).getChannelValue(entry), false);
                        }
                    }
                    Chart.this.curMaxX = cycle;

                    Chart.this.bChartPanelDrawing = true;
                    //create new range bounds for the chart
                    double chartLeftBound = Chart.this.curMinX;
                    // The +1 keeps the window from collapsing: with no entries curMinX and curMaxX
                    // are both 0, and the range is 0..1.
                    double chartRightBound = Chart.this.curMaxX + 1;
                    Range newRange = new Range(chartLeftBound, chartRightBound);
                    Chart.this.plot.getDomainAxis().setRange(newRange);

                    //tell the chart to update the screen; the series were filled without
                    //notification, so firing on the first series redraws the combined plot
                    Chart.this.datasets[0].getSeries(0).fireSeriesChanged();

                }
            }
        });

        //block while chart is drawing (done in chartProgress()) for realtime plotting
        if (this.setupRealTimeUpdate) {
            // This wait runs on the plotting thread until chartProgress() clears the flag.
            while (this.bChartPanelDrawing) {
                sleepMs(10);
            }
        }
    }

    private double getChannelValue(AnalyzerEntry entry, int i) {
        double val = 0.0;
        ChannelDesc channel = this.channels.get(i);
        if (channel != null) {
            switch (channel.getType()) {
                case BUS:
                    val = channel.getBusValue(entry);
                    break;
                case ANALOG_PIN:
                    val = entry.getAnalogPin(channel.getName());
                    break;
                default: //DIGITAL_PIN
                    val = entry.getDigitalPin(channel.getName()).getValue();
            }
        }
        return val;
    }

    public void plot() {
        new Thread(this).start();
    }

    private void sleepMs(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
        }
    }

    public void refreshChart(ChannelDesc channel) {
        // get a reference to the plot for further customization
        XYPlot xyplot = channel.getSubplot();
        //reattach the dataset of this desc
        xyplot.setDataset(null);
        int channelPos = this.channels.indexOf(channel);
        xyplot.setDataset(this.datasets[channelPos]);
    }

    public LinkedBlockingQueue<AnalyzerEntry> getRawSimData() {
        return rawSimData;
    }

    public ArrayList<ChannelDesc> getChannels() {
        return channels;
    }

    public XYSeries getDataset(int channel) {
        return this.datasets[channel].getSeries(0);
    }

    @Override
    public int receive(long destination, int count, byte[] data, Object originator) {
        return eSDResult.SD_RESULT_NOT_IMPLEMENTED.getValue();
    }

    @Override
    public int receive(int connectionId, long destination, int count, byte[] data, Object originator) {
        return eSDResult.SD_RESULT_NOT_IMPLEMENTED.getValue();
    }

    @Override
    public int receive(Object data, Object originator) {
        try {
            AnalyzerEntry entry = (AnalyzerEntry) data;
            this.rawSimData.put(entry);

            //realtime plotting
            if (this.setupRealTimeUpdate) {
                // In realtime mode a redraw is requested when the queue size is a multiple of 25,
                // not on every entry.
                if (this.rawSimData.size() % 25 == 0) {
                    this.plot();
                }
            }
            //remove the head when we have reached the circular buffer size
            if (rawSimData.size() == this.setupBufSize) {
                this.rawSimData.take();
            }
        } catch (InterruptedException ex) {
        }
        //TODO:  Add error checking and reporting for this plot process
        this.doneAnalyzerProcessing = true;

        return eSDResult.SD_RESULT_NO_ERROR.getValue();
    }

    @Override
    public int receiveNoThreading(long destination, int count, byte[] data, Object originator) {
        return eSDResult.SD_RESULT_NOT_IMPLEMENTED.getValue();
    }

    @Override
    public int receiveNoThreading(int connectionId, long destination, int count, byte[] data, Object originator) {
        return eSDResult.SD_RESULT_NOT_IMPLEMENTED.getValue();
    }

    @Override
    public int receiveNoThreading(Object data, Object originator) {
        return eSDResult.SD_RESULT_NOT_IMPLEMENTED.getValue();
    }

    @Override
    public int receiveClone(long destination, int count, byte[] data, Object originator) {
        return eSDResult.SD_RESULT_NOT_IMPLEMENTED.getValue();
    }

    @Override
    public int receiveClone(int connectionId, long destination, int count, byte[] data, Object originator) {
        return eSDResult.SD_RESULT_NOT_IMPLEMENTED.getValue();
    }

    @Override
    public int receiveClone(Object data, Object originator) {
        return eSDResult.SD_RESULT_NOT_IMPLEMENTED.getValue();
    }

    @Override
    public Object getLimits() {
        return eSDResult.SD_RESULT_NOT_IMPLEMENTED.getValue();
    }

    @Override
    public boolean isDone() {
        return this.doneAnalyzerProcessing;
    }

    @Override
    public int reset() {
        this.removeAllChannels();
        return eSDResult.SD_RESULT_NO_ERROR.getValue();
    }

    public StringBuilder getChannelsPersistence() {

        StringBuilder buf = new StringBuilder(1000);

        // The format is one "KEY = { value }" line per entry, headed by the version line and
        // followed by one line per channel; loadSetup() reads this format back.
        String EOL = System.getProperty("line.separator");

        //add version number
        buf.append("VERSION = { 1 }").append(EOL);
        //add setup -> key, value
        for (Entry<Setup, String> entry : setup.entrySet()) {
            // use .toString not name()
            buf.append(entry.getKey().toString());
            buf.append(" = { ").append(entry.getValue()).append(" }");
            buf.append(EOL);
        }

        for (ChannelDesc desc : this.channels) {
            String line = desc.toString();
            buf.append(line).append(EOL);
        }

        return buf;
    }

    public void loadSetup(BufferedReader reader) {
        try {
            String line = reader.readLine();

            // The version is parsed but not used; a first line without a version is treated as a
            // setup or channel line.
            if (line.startsWith("VERSION = {")) {
                line = line.replaceAll(" ", "");
                line.substring(line.indexOf('{') + 1, line.indexOf('}'));
                line = reader.readLine();
            }

            while (line != null) {
                //create new channel desc
                if (line.startsWith("SETUP_")) {
                    // All spaces are removed, so setup values cannot hold spaces once loaded.
                    line = line.replaceAll(" ", "");
                    String key = line.substring(0, line.indexOf('='));
                    String value = line.substring(line.indexOf('{') + 1, line.indexOf('}'));
                    setup.put(Setup.valueOf(key), value);
                } else {
                    ChannelDesc desc = ChannelDesc.fromString(line);
                    this.addChannel(desc);
                }
                line = reader.readLine();
            }
        } catch (IOException ex) {
        } catch (Exception e) {
            int x = 1;
            x++;
            //TODO: parsing errors are silently ignored; each hook should check and validate
            //the complete parsed setup, or the chart setup should be initialized to default
            //values if any parsing error is detected
        }
    }

    public void setup(Map<Setup, String> setup) {
        //since setup map is from the dialog, we need to store a
        //copy of it as an EnumMap
        this.setup = new EnumMap<Setup, String>(setup);
        //buffer size changed: drop the collected data
        if (this.setupBufSize != Integer.parseInt(setup.get(Setup.SETUP_BUFFER_SIZE))) {
            this.setupBufSize = Integer.parseInt(setup.get(Setup.SETUP_BUFFER_SIZE));
            this.clearAllChannelData();
        }
        // Realtime mode is on only for the exact string "TRUE".
        this.setupRealTimeUpdate = setup.get(AnalyzerSettingsPanel.Setup.SETUP_UPDATE_EVERY_CYCLE).equals("TRUE");
    }

    public Range getDomainAxisRange() {
        return plot.getDomainAxis().getRange();
    }

    public ValueAxis getDomainAxis() {
        return plot.getDomainAxis();
    }

    public void setChartXPosition(int adjustment) {
        plot.getDomainAxis().getLowerBound();
        plot.getDomainAxis().getUpperBound();
    }

    public void adjustChartScroll(int value) {
        Range range = plot.getDomainAxis().getRange();
        double chartLeftBound = range.getLowerBound();
        double chartRightBound = range.getUpperBound();
        // Moves the window by the slider change as a percentage of its width: a 100-cycle window
        // with the slider moving from 50 to 60 shifts 10 cycles right.
        double delta = (chartRightBound - chartLeftBound) * (value - chartScrolllastValue) / 100;
        chartLeftBound += delta;
        chartRightBound += delta;
        //create new range bounds for the chart
        Range newRange = new Range(chartLeftBound, chartRightBound);
        plot.getDomainAxis().setRange(newRange);
        chartScrolllastValue = value;
    }
}
