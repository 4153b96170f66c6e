/*
 * Runs the healthcheck CLI command. executeCmd loads the category list from DiscoveryService. It
 * maps the option "all" to the run-everything selection "a" and rejects any other non-empty
 * option. With no option, it asks the user through chooseCategory. executePlugins then sends the
 * selection to PluginExecutorService. The command returns and prints one of the
 * HealthCheckMessages outcome texts. A HealthCheckException shows its console message, and any
 * other exception shows the internal-error text.
 */
package com.cisco.iptplatform.cli;

import com.cisco.ccbu.healthcheck.beans.Category;
import com.cisco.ccbu.healthcheck.beans.CategoryConfigFile;
import com.cisco.ccbu.healthcheck.services.DiscoveryService;
import com.cisco.ccbu.healthcheck.services.PluginExecutorService;
import com.cisco.ccbu.healthcheck.utils.HealthCheckException;
import com.cisco.ccbu.healthcheck.utils.HealthCheckMessages;

import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.math.NumberUtils;

public class CLIRunner extends cmdBase
{
	public CLIRunner() {
		super("CLIRunner");
	}
	
    private void displayCategoriesOptions(List<CategoryConfigFile> categoriesList) throws HealthCheckException {
        // An empty list prints a notice and throws. The throw ends the prompt loop in
        // chooseCategory and lands in the HealthCheckException handler of executeCmd.
        if(categoriesList.size()==0){
            Print("No plugins available!");
            throw new HealthCheckException("No plugins available");
        }
       
        int index=1;
        Print("\nHealthcheck is available for the following categories: ");
        for(CategoryConfigFile categoryConfigFile : categoriesList){
            // Numbering starts at 1 to match the 1-based selection range. For example, three
            // categories print 1) to 3) and then q) Quit.
            Print(MessageFormat.format("{0}) {1}",index++,categoryConfigFile.getCategoryName()));
        }
        Print(MessageFormat.format("{0}) {1}","q","Quit"));
        
    }

	private String chooseCategory(List<CategoryConfigFile> categoriesList) throws HealthCheckException{

        final String logMethodName = "chooseCategory - ";
        if (m_log.isInfoEnabled())
        {
            Info("chooseCategory - Categories found :"+categoriesList.size());
        }

        int len=categoriesList.size();
        // Range.between includes both ends, so the valid numbers are 1 to len.
        Range<Integer> range = Range.between(1, len);
        String userInput;
        while(true){
    		displayCategoriesOptions(categoriesList);
    		String options = "";
    		
    		// With three categories the prompt reads Select an option (1 - 3 or "q"):, and with
    		// one category it reads (1 or "q").
    		if(len>1){
    			options = MessageFormat.format("1 - {0} or", len);
    		} else{
    			options = "1 or";
    		}
            userInput = promptUser(MessageFormat.format("Select an option ({0} \"q\"):",options),false);
            Print(System.getProperty("line.separator"));
            // Input that does not parse, such as "x", becomes 0, which is outside the range. Only
            // a number from 1 to len or exactly "q" leaves the loop, so "Q" or "0" shows the menu
            // again.
            int selection = NumberUtils.toInt(userInput, 0);
            if(range.contains(selection)||userInput.equals("q")) {
                break;
            }
            Print("Not a valid input!");
            if(m_log.isDebugEnabled()){
                Debug("chooseCategory - Selected option not within the range.");
            }
        }

		if (m_log.isDebugEnabled())
		{
			Debug("chooseCategory - Selection = \"" + userInput + '"');
		}
		// Returns either "q" or text whose integer value is between 1 and len. It never returns
		// "a".
		return userInput;
	}

	private void executePlugins(List<CategoryConfigFile> categoriesList,String selection) throws HealthCheckException{
	    final String logMethodName = "executePlugins - ";

	    PluginExecutorService es = new PluginExecutorService();
	    DiscoveryService ds = new DiscoveryService();

	    int len=categoriesList.size();
        Range<Integer> range = Range.between(1, len);

	    // "a" comes only from the "all" command option and runs every category in the list.
	    if(selection.equals("a")){
	        if(m_log.isDebugEnabled()){
	            Debug("executePlugins - Executing all plugin categories.");
	        }
	        es.executeAllCategories(categoriesList);
	    }
	    else{
	    	// Quitting is handled as a normal return, so executeCmd still reports CMD_SUCCESSFUL.
	    	if(selection.equals("q")) {
	    		 Print("Exiting without executing the plugins.");
	    		 if(m_log.isDebugEnabled()){
                     Debug(MessageFormat.format("{0} User chose option:{1}.Exiting without executing the plugins.",logMethodName,selection));
                 }
	    	} else {
		        int selectInt = NumberUtils.toInt(selection, 0);

		        if(range.contains(selectInt)){
		            // Subtracting 1 turns the menu number into a list index; for example, choice 2
		            // reads categoriesList.get(1). The category is then loaded by its config file
		            // name.
		            String categoryFilename = categoriesList.get(selectInt-1).getConfigFileName();
		            Category category = ds.getCategory(categoryFilename);
		            es.executeSingleCategory(category);
		        }
		        else {
		            // An out-of-range selection only prints a notice and returns normally, so the
		            // command is still reported as successful.
		            Print("Invalid Option.");
		            if(m_log.isDebugEnabled()){
		                Debug("executePlugins - Invalid option is selected.");
		            }
		        }
	    }
	}
	}
	
    public String executeCmd(String option) {
        final String logMethodName = "executeCmd - ";

        Info(logMethodName+"Starting Healthcheck CLI command execution");

        if(option.length()>0 && m_log.isInfoEnabled()){
            Info(logMethodName +"Running with option: "+option);
        }

        // This placeholder is replaced on every path that reaches executePlugins.
        String selection = "0";
        // Stays CMD_FAILED unless executePlugins returns without throwing.
        String retValue = HealthCheckMessages.CMD_FAILED;
        try
        {
            DiscoveryService ds = new DiscoveryService();
            
            List<CategoryConfigFile> categoriesList = ds.getAllCategories();

            // The option is trimmed, so " all " is accepted, while an empty or whitespace-only
            // option leads to the interactive prompt.
            if(option.trim().length()>0){
                if(!option.trim().equals("all")){
                    Print("Command failed: " + String.format(HealthCheckMessages.INVALID_PARAM, option));
                    // This early return still runs the finally log, but it skips the final print,
                    // so the user sees only the "Command failed: ..." line.
                    return retValue;
                }else {
                    selection = "a";
                }
            }
            else {
            	selection = chooseCategory(categoriesList);
            }

            executePlugins(categoriesList, selection);
            retValue = HealthCheckMessages.CMD_SUCCESSFUL;
        }
        catch (HealthCheckException he) {
            // retValue is still CMD_FAILED here, and the exception's console text is shown before
            // it.
            Print(he.getConsoleMessage());
        }
        catch (Exception ex)
        {
            Error(logMethodName + HealthCheckMessages.INTERNAL_CLI_ERROR, ex);
            Print(HealthCheckMessages.INTERNAL_CLI_ERROR);
        }
        finally
        {
            if (m_log.isInfoEnabled())
            {
                Info("executeCmd - Exiting, returning " + retValue);
            }
        }

        // The outcome text already starts with a space and is printed on its own line after a
        // separator.
        Print(System.lineSeparator() + retValue);

        return retValue;
    }

}
