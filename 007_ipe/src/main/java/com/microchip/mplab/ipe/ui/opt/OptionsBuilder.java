/*
 * Builds a vertical JavaFX panel with one row for each visible option of an OptionCategory, and
 * picks each row's editor from the option's state and type. Suppressed and non-overridable options
 * get disabled placeholders, enums get a combo box, booleans a check box, ranges a slider, lists
 * and browsable strings a read-only field with a "..." button, and anything else a plain text
 * field. Editors write each edit back into the Option and copy the value into the
 * OptLanguageHandler tool properties, which are then pushed into the session. They then call
 * optionChanged, which empties this panel and sends a category/ID/value/description array through
 * the shared OptionChangeNotifier. A few options, picked out by display name or ID, get fixed
 * defaults under the user's home folder, a tool-pack picker button, or status-bar hints.
 */
package com.microchip.mplab.ipe.ui.opt;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.BooleanOption;
import com.microchip.crownking.opt.EnumOption;
import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.OptionCategory;
import com.microchip.crownking.opt.RangeOption;
import com.microchip.crownking.opt.StringListOption;
import com.microchip.crownking.opt.StringOption;
import com.microchip.crownking.opt.util.IDNamePair;
import com.microchip.crownking.opt.util.StringJoiner;
import com.microchip.mplab.ipe.BundleMessages;
import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.events.UINotifier;
import com.microchip.mplab.ipe.utils.ToolPackSelector;
import com.microchip.mplab.ipelib.IPELibrary;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import javax.swing.SwingUtilities;

/**
 * Rows are built once, in the constructor, from the category's options as they stand at that
 * moment. Later calls to setBaseDir or setOverriding do not rebuild them. Once optionChanged has
 * cleared the children, no code in this class builds them again.
 */
public class OptionsBuilder extends VBox {
    /**
     * Shared singleton that receives both change arrays from optionChanged and validation failures
     * from TextFieldRenderer.
     */
    private OptionChangeNotifier changeNotifier;
    private OptionCategory optCategory;
    private ColumnConstraints colConstraints = null;
    /**
     * Kept with a trailing separator by setBaseDir. The dialog helpers in this class test it only
     * for null or non-null: null means start at the user's home folder, and anything else means
     * start at the shared last visited folder. The path it holds is never handed to a dialog here.
     */
    private String baseDir;
    private String initialBrowseDir;
    private boolean isOverriding;
    /**
     * Keyed by option ID rather than by name, and it holds the row box itself rather than an
     * index. It is filled in buildVBox, emptied by clearAllOptions, and handed out live by
     * getMapOfOptNamesAndOptBoxes.
     */
    private Map<String,OptionsBox>  mapOfOptNamesAndVboxIndices;
    /**
     * Field initializers run before the constructor body, so both shared-data references are in
     * place before buildVBox and any renderer use them.
     */
    private IPELibrary ipeLib = SharedData.getSingletonObject().getIPELibs();
    private SharedData sharedData = SharedData.getSingletonObject();
    /**
     * Holds the complete tool name used to reopen a debugger session after the combo box switches
     * to the latest tool pack; it starts empty.
     */
    private String toolSelected = "";
    /**
     * The map and the notifier must exist before buildVBox runs, because each new row is put into
     * the map. Renderer listeners are attached only after their initial values are set, so
     * building the rows sends no change notifications.
     */
    public OptionsBuilder(OptionCategory cat) {
        super();
        optCategory = cat;
        mapOfOptNamesAndVboxIndices = new HashMap<String,OptionsBox>();
        this.changeNotifier = OptionChangeNotifier.getInstance();
        this.setMaxWidth(200.0);
        this.setSpacing(25.0);
        buildVBox();
    }

    // base directory for StringListOptions and StringOptions with browsable attribute set as true
    public void setBaseDir(String baseDir) {
        // Appends File.separator only when it is missing. For example, "/opt/data" becomes
        // "/opt/data/" on a system whose separator is "/", while "/opt/data/" and null are left
        // unchanged. FolderDialogRenderer also calls this after a folder is chosen, which switches
        // later dialogs to the last visited folder.
        this.baseDir = baseDir;
        if (this.baseDir != null && !this.baseDir.endsWith(File.separator))
        	this.baseDir += File.separator;
    }

    public boolean isOverriding() {
        return this.isOverriding;
    }

    public void setOverriding(boolean isOverriding) {
        this.isOverriding = isOverriding;
    }

    // initial directory to use for the file chooser dialog
    public void setInitialBrowseDir(String initialBrowseDir) {
        this.initialBrowseDir = initialBrowseDir;
    }

    /**
     * The start folder depends only on whether a base dir has been set. Without one it is the
     * "user.home" system property; with one it is the folder recorded in shared data, not baseDir
     * itself.
     */
    public void updateInitialBrowseDir(FileChooserDialogFX dialog ) {
        if (baseDir == null) 
            dialog.setInitialDir(System.getProperty("user.home"));
        else           
           dialog.setInitialDir(sharedData.getLastVisitedFolder());          
    }
    
    /**
     * Follows the same rule as updateInitialBrowseDir, but sets the list editor's base dir and its
     * initial dir to the same folder.
     */
    public void updateBaseDirAndInitialBrowseDir(StringListEditorDialogFX dialog) {
    	if (baseDir == null) {
    		dialog.setBaseDir(System.getProperty("user.home"));
    		dialog.setInitialDir(System.getProperty("user.home"));;
    	}
    	else {
    		dialog.setBaseDir(sharedData.getLastVisitedFolder());
    		dialog.setInitialDir(sharedData.getLastVisitedFolder());;
    		}        
    	
        
    }

    /**
     * One row of the panel: buildVBox puts the option label at child index 0 and inserts each
     * editor at index 1.
     */
    protected class OptionsBox extends HBox {  	    	    	
        OptionsBox() {
        	super();      	                	       
        	this.setSpacing(25.0);            
        }       
    }
    
    private void handleToolPackSelectionEvent(Button btnToolPack, Option option) {
    	ToolPackSelector toolPackSelector = new ToolPackSelector();
		toolPackSelector.display();
		if (toolPackSelector.getValue() != null) {
			btnToolPack.setText(toolPackSelector.getValue());
		}
		option.assign(toolPackSelector.getValue());
    }
 
    /**
     * Hidden options are skipped, so they get no row and no map entry. index counts only the rows
     * added, which makes add(index, ...) an append in option order.
     */
    private void buildVBox() {
        int index = 0;
        for(Option option:this.optCategory.getOptions()) {
        	if (option.isHidden()) {
        		continue;
        	}
        	OptionsBox hbox = new OptionsBox();
            Label lbl = new Label();
            lbl.setText(option.getName());
            hbox.setPrefWidth(150.0);
        	hbox.getChildren().add(0,lbl);        	        	

            // The checks run in a fixed order. Suppressed wins over non-overridable, which wins
            // over every type check, so a suppressed enum still shows only the "(N/A)"
            // placeholder.
            if (option.isSuppressed()) {
            	SuppressedText suppText = new SuppressedText();
            	// JavaFX lookup selectors read a dot as the start of a style class, so dots in the
            	// ID become underscores, for example "pm5pa.logging.level" becomes
            	// "pm5pa_logging_level".
            	suppText.setId(option.getID().replace(".", "_"));
            	hbox.getChildren().add(1,suppText);     
            }            
            else if (option.isOverridable() == false ) {
            	NotOverridableCellRenderer notOverridable = new NotOverridableCellRenderer();            	
            	hbox.getChildren().add(1,notOverridable);	                
            }           
            else if (option instanceof EnumOption) {
                ComboboxRenderer cmbbox = new ComboboxRenderer((EnumOption)option);
                cmbbox.setId(option.getID().replace(".", "_"));
            	hbox.getChildren().add(1,cmbbox);
            }
            else if ((option instanceof BooleanOption)) {
            	CheckBoxRenderer checkBox = new CheckBoxRenderer((BooleanOption)option); 
            	checkBox.setId(option.getID().replace(".", "_"));
            	hbox.getChildren().add(1,checkBox);            	
            }
            else if (option instanceof RangeOption) {
            	SliderCellRenderer slider = new SliderCellRenderer((RangeOption)option);
            	slider.setId(option.getID().replace(".", "_"));
            	hbox.getChildren().add(1,slider);
            }                      
            else if (option instanceof StringListOption) {
            	DialogRenderer dialog = new DialogRenderer(option);
            	hbox.getChildren().add(1,dialog.getRenderer());
            }
            else if (option instanceof StringOption) {
            	// Browsable strings, or strings with a dialog editor, get a chooser row. The two
            	// environment-location names get a folder chooser; every other such string gets a
            	// file or list dialog.
            	if (((StringOption)option).isBrowsable() || ((StringOption)option).hasDialogBasedEditor()) {
            		if (option.getName().equalsIgnoreCase("Environment location") || option.getName().equalsIgnoreCase("Load Environment location")) {
            			FolderDialogRenderer dialog = new FolderDialogRenderer(option);
            			hbox.getChildren().add(1,dialog.getRenderer());
            		}
            		else {
            			DialogRenderer dialog = new DialogRenderer(option);
                    	hbox.getChildren().add(1,dialog.getRenderer());
            		}
            	}
            	// This test stands apart from the chooser test above, and its button is inserted
            	// at index 1, so it sits directly after the label.
            	if (option.getID().equalsIgnoreCase("toolpack.updateoptions.packversion")) {
            		Button btnToolPack = new Button();
            		btnToolPack.setMinWidth(350);
            		btnToolPack.setAlignment(Pos.BASELINE_LEFT);
            		btnToolPack.setStyle("-fx-background-color: white;-fx-text-fill: black;-fx-border-style: solid; -fx-border-color: gray");
            		btnToolPack.setText(option.getValueAsString());
            		hbox.getChildren().add(1,btnToolPack);
					// The selector runs on a new background thread. The button text changes only
					// for a non-null pick, and only on the FX thread through runLater.
					// option.assign is called on the worker thread with whatever the selector
					// returns.
					btnToolPack.setOnAction(new EventHandler<ActionEvent>() {
						@Override
						public void handle(ActionEvent event) {
							Task<Void> task = new Task<Void>() {
								@Override
								public Void call() {
								ToolPackSelector toolPackSelector = new ToolPackSelector();
					    		toolPackSelector.display();
					    		Button button = btnToolPack;
					    		Platform.runLater(() -> {
					    			if (toolPackSelector.getValue() != null) {
					    				button.setText(toolPackSelector.getValue());
					    			}
					    		});
					    		option.assign(toolPackSelector.getValue());
								return null;
							}
							};
							Thread thread = new Thread(task);
							thread.start();
						}
					});
            	}
            	else if (!option.getName().equalsIgnoreCase("Environment location") && !option.getName().equalsIgnoreCase("SQTP File") && !option.getName().equalsIgnoreCase("Load Environment location") && !option.getID().equalsIgnoreCase("pm5pa.logging.location")) {
            		TextFieldRenderer  textField = new TextFieldRenderer(option);
            		textField.setId(option.getID().replace(".", "_"));
            		hbox.getChildren().add(1,textField);
            	}
            }
            else {
            		TextFieldRenderer textField = new TextFieldRenderer(option);
            		textField.setId(option.getID().replace(".", "_"));
            		hbox.getChildren().add(1,textField);
            	}   	                           

            // The row goes into the map and onto the panel at the same time, so both stay in the
            // same order and hold the same rows.
            this.mapOfOptNamesAndVboxIndices.put(option.getID(),hbox);
            this.getChildren().add(index++,hbox); 
        }            
    }    
    
    /**
     * Enum editor, disabled when the option is immutable or not overridable. Its items are
     * IDNamePair entries whose ID is the selection text and whose name is the display label.
     */
    private class ComboboxRenderer extends ComboBox {
    	private Option opt;
    	ComboboxRenderer(Option option) {  
    		opt = option;       
    		setDisable(!opt.isMutable() || !opt.isOverridable());
            buildCombo();
            // Attached after buildCombo, so the initial selection made there sends no change
            // notification.
            this.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
    			@Override
    			public void changed(ObservableValue observable, Object oldValue,Object newValue) {
    				// The pair's ID is the selection text, so the option is assigned by that text,
    				// not by the shown label.
    				opt.assign(((IDNamePair) newValue).getID());
    				OptLanguageHandler.getInstance().getToolProperties().setProperty(opt.getID(), opt.getValueAsString());
    				OptLanguageHandler.getInstance().setToolPropertiesIntoSession();
    				opt.fireModifiers();
    				optionChanged (option);
    				// This branch runs when the chosen selection's value is the latest-tool-pack
    				// value. It reports the switch, clears memory views on the FX thread, and
    				// closes the memory component on the Swing thread. It then either reopens a
    				// debugger session or asks for the tool to be connected again.
    				if ((opt.getValueAsString()).equalsIgnoreCase("toolpack.updateoptions.uselatestoolpack")) {
    					UINotifier.getUINotifierController().toolPackSwitchNotify("latest");    						
    					// Memory clearing is queued on the FX thread, while the memory component
    					// close goes through SwingUtilities.invokeLater, because that component is
    					// Swing-based.
    					Platform.runLater(() -> UINotifier.getUINotifierController().clearAllMemory());
    					sharedData.setStatusMessage(Color.blue, "MPLAB's device memory is blank.",true);
    				    SwingUtilities.invokeLater(() -> {
    				    	sharedData.closeMemTopCompntIfAllowed();
    				    });
    					// If the library reports the device as in assembly, a new debugger session
    					// is opened with the complete tool name and the tool properties are pushed
    					// again. Otherwise a red status message is shown and a tool connect
    					// request is sent.
    					if(ipeLib.isATDeviceInAssembly()) {
    						toolSelected = sharedData.getCompleteToolName();
    						ipeLib.createDebuggerSession(toolSelected);
    						OptLanguageHandler.getInstance().setToolPropertiesIntoSession();
    					}else {
    						sharedData.setStatusMessage(Color.RED, BundleMessages.getBundleMessage("TOOL_PACK_UPDATE",""));
    						UINotifier.getUINotifierController().toolConnectRequest();    						
    					}    						    						   					 				  			
    				}
    				if (opt.getID().equalsIgnoreCase("pm5pa.logging.level")) {
    					sharedData.setStatusMessage(Color.BLUE, "To apply the updated logging settings, please press Disconnect btn and again Connect tool in Operate window.");
    				}
    			}	
    		});
    	}    
        
    	/**
    	 * Example: visible selections [A, debugwire, B, C] with B selected give a starting index
    	 * of 2. At position 1, debugwire is dropped, and because 1 < 2 the index becomes 1. The
    	 * list is [A, B, C], and get(1) is still B. If debugwire itself was selected, the index
    	 * stays 1 and lands on B.
    	 */
    	private void buildCombo() {
            ObservableList<IDNamePair> enumList = FXCollections.observableArrayList();         
            EnumOption enumOption = (EnumOption) opt;
            // A negative value means the option's current value is not among the visible
            // selections. The else branch below handles that case.
            int index = enumOption.getIndexOfVisibleSelection();
            int selectedPos = index;
            int visiblePos = 0;
        
            for (EnumOption.Selection selection:((EnumOption)opt).getVisibleSelections()) {
            	int pos = visiblePos++;
            	String displayName = selection.getName();
            	if (displayName.equalsIgnoreCase("debugwire")) {
            		if (pos < selectedPos)
            			index--;
            		continue;
            	}
            	// Suppressed selections stay selectable but are labelled, for example "(N/A) -
            	// Fast".
            	if (selection.isSuppressed())            		            		       
            		displayName = "(N/A) - " + displayName;
            		            
            	enumList.add(new IDNamePair(selection.getText(), displayName));            	
            	// The width is the label's character count, with a minimum of 150. Each pass
            	// overwrites it, so the last added entry decides.
            	this.setWidth(displayName.length() < 150 ? 150 : displayName.length());
            }        
            setItems(enumList);     
            if (index >= 0) {          	
            	// The index has been shifted past the dropped entries named
            	// "debugwire"; a selected "debugwire" falls to the entry after it, or to the last
            	// entry, so get(index) below stays in range.
            	if (index >= enumList.size())
            		index = enumList.size() - 1;
            	// The starting choice is written back into the option and the tool properties, and
            	// modifiers are fired. None of this goes through optionChanged, because the
            	// listener is not attached yet.
            	this.getSelectionModel().select(index);
            	String value = enumList.get(index).getID();
            	opt.assign(value);
            	OptLanguageHandler.getInstance().getToolProperties().setProperty(opt.getID(), value);
            	OptLanguageHandler.getInstance().setToolPropertiesIntoSession();
            	opt.fireModifiers();
            }               
            else {
            	// For a value outside the list, the combo box turns tomato and gets an extra first
            	// item "(!) - value" whose ID is the raw value. That item is selected without
            	// reassigning the option.
            	this.setStyle("-fx-background-color: tomato;-fx-text-fill: white");
            	String displayName = "(!) - " + enumOption.getValue();
            	this.getItems().add(0, new IDNamePair(enumOption.getValue(), displayName));          	
                this.getSelectionModel().select(0);       
            }  
    	}
    }
    
    /**
     * Boolean editor, disabled when the option is immutable, not overridable or grayed.
     */
    private class CheckBoxRenderer extends CheckBox {
    	private Option opt;   
        CheckBoxRenderer(Option option) {
        	opt = option;                      
        	createCheckBox();            
        }
        
        private void createCheckBox() {
        	setSelected(((BooleanOption) opt).getValue());
        	setDisable(!opt.isMutable() || !opt.isOverridable() || opt.isGrayed());
			// The starting state is copied into the tool properties as "true" or "false" before
			// the listener exists, so it sends no change notification.
			OptLanguageHandler.getInstance().getToolProperties().setProperty(opt.getID(), String.valueOf(opt.getValueAsBoolean()));
			OptLanguageHandler.getInstance().setToolPropertiesIntoSession();
            // Order on a toggle: assign the option, fire modifiers, notify through optionChanged
            // (which empties the panel), then update the tool properties and push them into the
            // session.
            selectedProperty().addListener(new ChangeListener() {
				@Override
				public void changed(ObservableValue observable, Object oldValue, Object newValue) {
					opt.assign((boolean)newValue);
					opt.fireModifiers();
					optionChanged (opt);
    				OptLanguageHandler.getInstance().getToolProperties().setProperty(opt.getID(), String.valueOf(newValue));
    				OptLanguageHandler.getInstance().setToolPropertiesIntoSession();
    				if (opt.getID().equalsIgnoreCase("pm5pa.logging.enable")) {
    					sharedData.setStatusMessage(Color.BLUE, "To apply the updated logging settings, please press Disconnect btn and again Connect tool in Operate window.");
    				}

				}
			});
        }     
    }
        
    /**
     * Read-only "(N/A)" placeholder; it holds no reference to its option.
     */
    private class SuppressedText extends TextField {
    	SuppressedText() {
    		super();
        	setText("(N/A)");
        	setDisabled(true);
        	setMinWidth(300.0);
    	}
    }
    
    /**
     * Builds a read-only field with a "..." button. Both the button and a mouse release on the
     * field open the same kind of dialog and apply the same result. SQTP and logging-location rows
     * get a minimum width of 380; all others are capped at 180.
     */
    private class DialogRenderer {
    	private Option opt;
    	private HBox hbox;
    	DialogRenderer(Option option) {  
        	opt = option;
        	createRenderer();
    	}	
    	private void createRenderer() {     		
    		hbox = new HBox();
    		hbox.setSpacing(10.0);
    		if (opt.getName().equalsIgnoreCase("SQTP File") || opt.getID().equalsIgnoreCase("pm5pa.logging.location"))
    			hbox.setMinWidth(380.0);
    		else
    			hbox.setMaxWidth(180.0);
        	Button btn = new Button("...");           	
        	TextField tf = new TextField();
        	tf.setEditable(false);
        	tf.setDisable(!opt.isMutable() || !opt.isOverridable());
        	tf.setId(opt.getID());
			if (opt instanceof StringOption) {
				String value = opt.getValueAsString();
            	tf.setPromptText(value);
            	// Each time this row is built, the logging location is set to
            	// <home>/PTG/pm5pa.log, with "\" separators when the OS name contains "win".
            	// mkdirs and createNewFile leave an existing folder or file untouched. The path
            	// goes into the tool properties but is not pushed into the session here.
            	if (opt.getID().equalsIgnoreCase("pm5pa.logging.location")) {
            		String osName = System.getProperty("os.name").toLowerCase();
            		String filePath = System.getProperty("user.home");
		            // OS-specific logging path
		            if (osName.contains("win")) {
		            	filePath = filePath +"\\" + "PTG\\pm5pa.log";
		            } else {
		            	filePath = filePath + "/" + "PTG/pm5pa.log";
		            }
		            File file = new File(filePath);
		            try {
		            	file.getParentFile().mkdirs();
		            	file.createNewFile();
		            	tf.setText(filePath);
		            	OptLanguageHandler.getInstance().getToolProperties().setProperty(opt.getID(), filePath);
		            	        		 
		            } catch (IOException e) {
		            	System.out.println("Error creating file: " + e.getMessage());
		            }
            	}
			}            	
        	btn.setOnAction(new EventHandler() {
                   @Override
                   public void handle(Event event) {                	   

                	   // Commit rebuilds the list: softReset, then one assign per non-empty token.
                	   // For example, "a.hex;;b.hex" yields two assigns, because the empty middle
                	   // token is skipped. The stored values are then joined and validated; any
                	   // false result marks the field red with a "!!! " prefix.
                	   if (opt instanceof StringListOption) {                		   
                		   StringListEditorDialogFX dialog = new StringListEditorDialogFX((StringListOption)opt, tf);
                           updateBaseDirAndInitialBrowseDir(dialog);
                           dialog.display();               
                           if (dialog.commitChanges()) {
                               opt.softReset();
                               String valueWithSemicolons = dialog.getValue();
                               // trim removes only the outer whitespace; single tokens are not
                               // trimmed, so " b.hex" keeps its leading space.
                               String[] tokens = valueWithSemicolons.trim().split(";");
                               for (String token: tokens) {
                            	   if (token.length() > 0)
                            		   opt.assign(token);
                               }   
                               StringListOption stringListOption = (StringListOption) opt;
                               String value = StringJoiner.join(stringListOption.getValues(), ";");
                               List<Boolean> validationResults = stringListOption.isValid();
                               boolean isValid = !validationResults.contains(false);
                               if (!isValid) {                              	                           
                            	   tf.setStyle("-fx-background-color: red");
                            	   tf.setText("!!! " + value);
                            	   
                               }
                               else {
                            	   tf.setStyle(null);
                            	   tf.setText(value);
                               }
                           }       
                		   }
                	   else if (opt instanceof StringOption) {
                		   StringOption stringOption = (StringOption) opt;                		   
                		   if (stringOption.isBrowsable() || stringOption.hasDialogBasedEditor()) {
                			   // The chooser is given the button in this path and the text field
                			   // in the mouse path. SQTP options open their upload window instead
                			   // of the standard dialog. The last visited directory preference
                			   // stores the parent folder of the chosen file.
                			   FileChooserDialogFX dialog = new FileChooserDialogFX(stringOption, btn);
                			   updateInitialBrowseDir(dialog);
                			   if (opt.getName().equalsIgnoreCase("SQTP File")) {
                				   dialog.displaySQTPUploadWindow();
                			   } else {
                				   dialog.display();
                			   }
                			   if (dialog.commitChanges() ) {   
                				   stringOption.assign(dialog.getValue());
                				   tf.setText(dialog.getValue());
                				   OptLanguageHandler.getInstance().getToolProperties().setProperty(opt.getID(), dialog.getValue());
                				   OptLanguageHandler.getInstance().setToolPropertiesIntoSession();
                				   sharedData.getUserProps().getPreferences().put("last-visited-directory", dialog.getParentValue());
								   if (opt.getID().equalsIgnoreCase("pm5pa.logging.location"))
									   sharedData.setStatusMessage(Color.BLUE, "To apply the updated logging settings, please press Disconnect btn and again Connect tool in Operate window.");
                			   }
                		   }                		   
                		   
                	   }
                   }
        	});
        	// Mirrors the button handler, except that an invalid list is styled tomato with white
        	// text instead of plain red.
        	tf.setOnMouseReleased(new EventHandler() {
                @Override
                public void handle(Event event) {                	   

                	 if (opt instanceof StringListOption) {                		   
                		   StringListEditorDialogFX dialog = new StringListEditorDialogFX((StringListOption)opt, tf);
                           updateBaseDirAndInitialBrowseDir(dialog);
                           dialog.display();   
                           
                           if (dialog.commitChanges()) {
                        	   opt.softReset();
                               String valueWithSemicolons = dialog.getValue();
                               String[] tokens = valueWithSemicolons.trim().split(";");
                               for (String token: tokens) {
                            	   if (token.length() > 0)
                            		   opt.assign(token);
                               }                           
                               StringListOption stringListOption = (StringListOption) opt;
                               String value = StringJoiner.join(stringListOption.getValues(), ";");
                               List<Boolean> validationResults = stringListOption.isValid();
                               boolean isValid = !validationResults.contains(false);
                               if (!isValid) {                              	                           
                            	   tf.setStyle("-fx-background-color: tomato;-fx-text-fill: white");
                            	   tf.setText("!!! " + value);
                            	   
                               }
                               else {
                            	   tf.setStyle(null);
                            	   tf.setText(value);
                               }
                           }       
                		   }
                	   if (opt instanceof StringOption) {
                		   StringOption stringOption = (StringOption) opt;                		   
                		   if (stringOption.isBrowsable() || stringOption.hasDialogBasedEditor()) {
                			   FileChooserDialogFX dialog = new FileChooserDialogFX(stringOption, tf);
                			   updateInitialBrowseDir(dialog);
                            	if (opt.getName().equalsIgnoreCase("SQTP File")) {
                            			dialog.displaySQTPUploadWindow();
                            	} else {
                            			dialog.display();
                            	}
                			   if ( dialog.commitChanges() ) {                   
                				   stringOption.assign(dialog.getValue());
                				   tf.setText(dialog.getValue());
                				   OptLanguageHandler.getInstance().getToolProperties().setProperty(opt.getID(), dialog.getValue());
                				   OptLanguageHandler.getInstance().setToolPropertiesIntoSession();
                				   sharedData.getUserProps().getPreferences().put("last-visited-directory", dialog.getParentValue());
								   if (opt.getID().equalsIgnoreCase("pm5pa.logging.location"))
									   sharedData.setStatusMessage(Color.BLUE, "To apply the updated logging settings, please press Disconnect btn and again Connect tool in Operate window.");
                			   }
                		   }                		                  		   
                	   }                      
                   }
        	});            
        	hbox.getChildren().addAll(tf,btn);
    	}
    	public Pane getRenderer() {
    		return hbox;
    	}
    }
    
    /**
     * Folder variant used for the two environment-location names. The button and the field open a
     * FolderChooserDialogFX, and a chosen folder also becomes this builder's base dir.
     */
    private class FolderDialogRenderer {
    	private Option opt;
    	private HBox hbox;
    	FolderDialogRenderer(Option option) {  
        	opt = option;
        	createRenderer();
    	}	
    	private void createRenderer() {     		
    		hbox = new HBox();
    		hbox.setSpacing(10.0);
    		hbox.setMinWidth(380.0);
        	Button btn = new Button("...");           	
        	TextField tf = new TextField();
        	tf.setEditable(false);
        	tf.setDisable(!opt.isMutable() || !opt.isOverridable());
        	tf.setId(opt.getID());
			if (opt instanceof StringOption) {
				String value = opt.getValueAsString();
            	tf.setPromptText(value);
            	// Only "Environment location" gets a default. The path is <home>/PTG, created with
            	// a single mkdir when missing, and is written into the tool properties without a
            	// session push. "Load Environment location" starts with just its prompt text.
            	if (opt.getName().equalsIgnoreCase("Environment location")) {
            		String osName = System.getProperty("os.name").toLowerCase();
            		String folderPath = System.getProperty("user.home");
		            // OS-specific environment folder
		            if (osName.contains("win")) {
		            	folderPath =folderPath +"\\" + "PTG";	            	
		            } else {
		            	folderPath = folderPath + "/" + "PTG";
		            }
		            File folder = new File(folderPath);
		            // if the directory does not exist, create it
		            if (!folder.exists()) {
		                folder.mkdir();     
		            }
		            tf.setText(folderPath);
		            OptLanguageHandler.getInstance().getToolProperties().setProperty(opt.getID(), folderPath);
            	}
			}
        	btn.setOnAction(new EventHandler() {
                   @Override
                   public void handle(Event event) {                	   

                	   if (opt instanceof StringListOption) {                		   
                		   StringListEditorDialogFX dialog = new StringListEditorDialogFX((StringListOption)opt, tf);
                           updateBaseDirAndInitialBrowseDir(dialog);
                           dialog.display();               
                           if (dialog.commitChanges()) {
                               opt.softReset();
                               String valueWithSemicolons = dialog.getValue();
                               String[] tokens = valueWithSemicolons.trim().split(";");
                               for (String token: tokens) {
                            	   if (token.length() > 0)
                            		   opt.assign(token);
                               }   
                               StringListOption stringListOption = (StringListOption) opt;
                               String value = StringJoiner.join(stringListOption.getValues(), ";");
                               List<Boolean> validationResults = stringListOption.isValid();
                               boolean isValid = !validationResults.contains(false);
                               if (!isValid) {                              	                           
                            	   tf.setStyle("-fx-background-color: red");
                            	   tf.setText("!!! " + value);
                            	   
                               }
                               else {
                            	   tf.setStyle(null);
                            	   tf.setText(value);
                               }
                           }       
                		   }
                	   else if (opt instanceof StringOption) {
                		   StringOption stringOption = (StringOption) opt; 
                		   
                		   if (stringOption.isBrowsable() || stringOption.hasDialogBasedEditor()) {
                			   // Both controls are disabled while the dialog is open and are
                			   // re-enabled afterwards, whether or not the change was committed.
                			   // The start folder follows the same null test on baseDir as
                			   // updateInitialBrowseDir.
                			   btn.setDisable(true);
            				  	tf.setDisable(true);
                			   FolderChooserDialogFX dialog = new FolderChooserDialogFX(stringOption, btn);
                			   if (baseDir == null) 
                		            dialog.setInitialDir(System.getProperty("user.home"));
                		        else           
                		           dialog.setInitialDir(sharedData.getLastVisitedFolder());                			   
                			   dialog.display();
                			   if (dialog.commitChanges() ) {   
                				   // A non-null folder is passed to setBaseDir, which makes
                				   // baseDir non-null. From then on this builder's dialogs start
                				   // at the last visited folder, and the preference set below
                				   // stores the folder itself rather than its parent.
                				   stringOption.assign(dialog.getValue());
                				   if (dialog.getValue()!=null) {
                					   setBaseDir(dialog.getValue());
                				   }
                				   tf.setText(dialog.getValue());
                				   OptLanguageHandler.getInstance().getToolProperties().setProperty(opt.getID(), dialog.getValue());
                				   OptLanguageHandler.getInstance().setToolPropertiesIntoSession();
                				   sharedData.getUserProps().getPreferences().put("last-visited-directory", dialog.getValue());
                			   }
                			   btn.setDisable(false);
            				  	tf.setDisable(false);
                		   }
                	   }
                   }
        	});
        	tf.setOnMouseReleased(new EventHandler() {
                @Override
                public void handle(Event event) {                	   

                	 if (opt instanceof StringListOption) {                		   
                		   StringListEditorDialogFX dialog = new StringListEditorDialogFX((StringListOption)opt, tf);
                           updateBaseDirAndInitialBrowseDir(dialog);
                           dialog.display();                          
                           if (dialog.commitChanges()) {
                        	   opt.softReset();
                               String valueWithSemicolons = dialog.getValue();
                               String[] tokens = valueWithSemicolons.trim().split(";");
                               for (String token: tokens) {
                            	   if (token.length() > 0)
                            		   opt.assign(token);
                               }                           
                               StringListOption stringListOption = (StringListOption) opt;
                               String value = StringJoiner.join(stringListOption.getValues(), ";");
                               List<Boolean> validationResults = stringListOption.isValid();
                               boolean isValid = !validationResults.contains(false);
                               if (!isValid) {                              	                           
                            	   tf.setStyle("-fx-background-color: tomato;-fx-text-fill: white");
                            	   tf.setText("!!! " + value);
                            	   
                               }
                               else {
                            	   tf.setStyle(null);
                            	   tf.setText(value);
                               }
                           }       
                		   }
                	   // Same flow as the button handler; the chosen folder is also printed to
                	   // standard output.
                	   if (opt instanceof StringOption) {
                		   StringOption stringOption = (StringOption) opt;                		   
                		   if (stringOption.isBrowsable() || stringOption.hasDialogBasedEditor()) {
                			   btn.setDisable(true);
            				  	tf.setDisable(true);
                			   FolderChooserDialogFX dialog = new FolderChooserDialogFX(stringOption, btn);
                			   if (baseDir == null) 
                		            dialog.setInitialDir(System.getProperty("user.home"));
                		        else              
                		           dialog.setInitialDir(sharedData.getLastVisitedFolder());
                			   
                	
                			   dialog.display();                			                			   
                			   if ( dialog.commitChanges() ) {                   
                				   stringOption.assign(dialog.getValue());                				   
                				   tf.setText(dialog.getValue());
                				   if (dialog.getValue()!=null) {
                					   setBaseDir(dialog.getValue());
                				   }
                				   System.out.println("env set " +opt.getID() + dialog.getValue());
                				   OptLanguageHandler.getInstance().getToolProperties().setProperty(opt.getID(), dialog.getValue());
                				   OptLanguageHandler.getInstance().setToolPropertiesIntoSession();
                				   sharedData.getUserProps().getPreferences().put("last-visited-directory", dialog.getValue());
                			   }
                			   btn.setDisable(false);
                			   tf.setDisable(false);
                		   }                		                  		   
                	   }                      
                   }
        	});
        	

        	hbox.getChildren().addAll(tf,btn);
    	}
    	public Pane getRenderer() {
    		return hbox;
    	}
    }

    /**
     * Free-text editor for plain strings and for any fallback type. A starting value containing
     * "!" is shown in tomato, and string values are validated as soon as the field is built.
     */
    private class TextFieldRenderer extends TextField {
    	private Option opt;

    	TextFieldRenderer(Option option) {
        	super();
        	opt = option;
        	this.setMaxWidth(500.0);
			if (opt.getValueAsString().contains("!"))
            	setStyle("-fx-background-color: tomato;-fx-text-fill: white");
        	setText(opt.getValueAsString());
        	validateAtInit(option);
        	setDisable(!opt.isMutable() || !opt.isOverridable());
        	// On losing focus the text is validated. On gaining focus a "(!) - " marker is
        	// stripped, so the user edits the bare value.
        	this.focusedProperty().addListener(new ChangeListener() {
        		final Option option = opt;
				@Override
				public void changed(ObservableValue observable, Object oldValue, Object newValue) {
					if (!isFocused()) {
						validateTextField(opt);
					}
					else {
						if (getText().contains("(!) - ")) {
						String currVal = getText();
						String newVal = currVal.replace("(!) - ", "");
						setText(newVal);
						}
					}
				}
        	});             
        }
    	
    	/**
    	 * Only StringOption values are checked, and empty text returns without touching the
    	 * option. Example: an invalid "abc" shows "(!) - abc", and that prefixed text is also
    	 * assigned back to the option. Focusing the field strips the marker, and leaving it
    	 * assigns "abc" again for another check.
    	 */
    	private void validateAtInit(Option opt) {
    		if (opt instanceof StringOption) {
    			StringOption stringOption = (StringOption) opt;  
    			String text = getText();
    			if (text.equals("") || text.isEmpty())
    				return;
    			stringOption.assign(getText());                   			
    			Pair<Boolean, String> retVal = stringOption.validate();
    			if (retVal.first==false) {                   				
    				this.setStyle("-fx-background-color: tomato;-fx-text-fill:white");
                	this.setText("(!) - " + stringOption.getValue());
                	stringOption.assign(getText());
        			}
    			else {
    				this.setStyle(null);
        			if (!text.equals("")) {
        				opt.assign(text);	           				
        				OptLanguageHandler.getInstance().getToolProperties().setProperty(opt.getID(),text);
        				OptLanguageHandler.getInstance().setToolPropertiesIntoSession();
        			}
        			else
        				opt.assign(opt.getValueAsString());
    			}
    		}
    	}
    	
        /**
         * List options are checked from their stored values, not from the field text. Failure
         * notifies the validation listener with the description. A valid, non-empty joined string,
         * such as "a;b", is reassigned and reported through optionChanged. Every other option is
         * handled as a StringOption.
         */
        private void validateTextField(Option opt) {
        	String value = "";        	
            if (opt instanceof StringListOption) {
            	StringListOption stringListOption = (StringListOption) opt;
                String joinedText = StringJoiner.join(stringListOption.getValues(), ";");
                List<Boolean> validationResults = stringListOption.isValid();
                if (validationResults.contains(false)) {                
                	value = "(!) - " +joinedText;
                	this.setStyle("-fx-background-color: tomato;-fx-text-fill: white");
                	changeNotifier.notifyValidationResult(opt.getID(), opt.getName(), opt.getDesc());
                }
                else {
                	value = joinedText; 
                	if (!value.equals("")) {
                    	opt.assign(value);
                    	optionChanged(opt);
                	}
                	else {
                		opt.assign(opt.getValueAsString()); 
                	}
                }
            }
            else 
            { 
            	StringOption stringOption = (StringOption) opt;  
    			String text = getText();
    			if (text.equals("") || text.isEmpty())
    				return;
    			stringOption.assign(getText());                   			
    			Pair<Boolean, String> retVal = stringOption.validate();
    			if (retVal.first==false) {     				
    				this.setStyle("-fx-background-color: tomato;-fx-text-fill:white");
                	this.setText("(!) - " + stringOption.getValue());
                	stringOption.assign(getText());
                	// The message is the validator's second element, a newline, then the option
                	// description.
                	changeNotifier.notifyValidationResult(opt.getID(), opt.getName(), retVal.second + "\n" + opt.getDesc());
    			}
            	else {
            		this.setStyle(null);
        			if (!text.equals("")) {
        				opt.assign(text);	           				
        				OptLanguageHandler.getInstance().getToolProperties().setProperty(opt.getID(),text);
        				OptLanguageHandler.getInstance().setToolPropertiesIntoSession();
        				// Properties are written and pushed before optionChanged, because that
        				// call empties the panel.
        				optionChanged(opt);
        			}
        			else
        				opt.assign(opt.getValueAsString());
            	}             		 
        	}            
        }
    }

    /**
     * Disabled placeholder for options that cannot be overridden; it is not linked to its option.
     */
    protected class NotOverridableCellRenderer extends TextField {
    	NotOverridableCellRenderer() {
    		super();
    		setText("(Option is not overridable)");
        	setDisable(true);
        	setMinWidth(150.0);
    	}    	
    }

    /**
     * The slider runs from the option's from value to its to value minus one step. For example,
     * from 0, to 10, step 1 gives a range of 0..9 with a block increment of 1.
     */
    protected class SliderCellRenderer extends HBox {
        private Slider slider;
        private Label sliderValue;

        public SliderCellRenderer(RangeOption opt) {        	
            slider = new Slider(opt.getFromValue(), opt.getToValue() - opt.getStepValue(), opt.getValue());
            slider.setBlockIncrement(1.0);
            sliderValue = new Label();
            // The label starts in double form, for example "5.0". After the first move it shows
            // the truncated integer, for example "5".
            sliderValue.setText(String.valueOf(new Double(opt.getValue())));
            setMinWidth(150.0);
            setDisable(!opt.isMutable() || !opt.isOverridable());
            OptLanguageHandler.getInstance().getToolProperties().setProperty(opt.getID(), opt.getValueAsString());
			OptLanguageHandler.getInstance().setToolPropertiesIntoSession();
            slider.valueProperty().addListener(new ChangeListener() {
                @Override
                public void changed(ObservableValue observable, Object oldValue,
                                             Object newValue) {
                    Double d = (Double) newValue;
                    // The slider gives doubles; intValue truncates, so 4.7 is assigned as 4.
                    opt.assign(d.intValue());
                    sliderValue.setText(String.valueOf(d.intValue()));
                    OptLanguageHandler.getInstance().getToolProperties().setProperty(opt.getID(), opt.getValueAsString());
        			OptLanguageHandler.getInstance().setToolPropertiesIntoSession();
                    optionChanged (opt);
                }
            });
            getChildren().addAll(slider, sliderValue);
            setSpacing(10.0);
        }
    }

    /**
     * Empties the panel and the row map first, then sends [category ID, option ID, value,
     * description]. The value is formatted by type: the boolean as "true" or "false", the range as
     * String.valueOf of its value, and the others as getValueAsString.
     */
    private void optionChanged(Option opt) {
    	clearAllOptions();
        if (opt instanceof EnumOption) {
            changeNotifier.notifyChange(new String[]{optCategory.getID(), opt.getID(), opt.getValueAsString(),opt.getDesc()});   
        }

        if (opt instanceof BooleanOption) {
            changeNotifier.notifyChange(new String[]{optCategory.getID(), opt.getID(), opt.getValueAsBoolean().toString(),opt.getDesc()});
        }

        if (opt instanceof StringOption) {
            changeNotifier.notifyChange(new String[]{optCategory.getID(), opt.getID(), opt.getValueAsString(),opt.getDesc()});            
        }

        if (opt instanceof RangeOption) {
            changeNotifier.notifyChange(new String[]{optCategory.getID(), opt.getID(), String.valueOf(((RangeOption)opt).getValue()),opt.getDesc()});
        }
    }
    
    private void clearAllOptions() {
    	this.getChildren().clear();
		this.mapOfOptNamesAndVboxIndices.clear();    	
    }
    
    /**
     * Returns the live map, which optionChanged empties; callers that keep it see those changes.
     */
    protected Map<String, OptionsBox> getMapOfOptNamesAndOptBoxes() {
    	return mapOfOptNamesAndVboxIndices;
    }

    /**
     * Hard-resets each visible option and fires modifiers only for enums. The controls and tool
     * properties already shown are left as they are.
     */
    protected void resetOptions() {
        for(Option option:this.optCategory.getOptions()) {
            if (option.isHidden())
            	continue;
            option.hardReset();
            if (option instanceof EnumOption)
                option.fireModifiers();
        }
    }
}
