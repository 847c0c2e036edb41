package obnoTix;

/**
 * Common interface for tools used to make predictions.
 */
public interface PredictionTool 
{
    /**
     * Prepares the tool at the given location with tool-specific parameters; returns whether setup
     * succeeded.
     */
    public boolean InitializeTool(String location, Object[] params);
    public boolean RunTool();
    public boolean ConvertOutput2GFF();

}
