/*
 * Configures a Tool from positional arguments and runs it, printing each log message. args[0] is
 * the output directory, args[1] the services directory and args[2] the output package. Every later
 * argument is a schema file.
 */
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import net.sf.elbeto.pojo.tool.Tool;
import net.sf.elbeto.pojo.tool.ToolListener;

/**
 * Generates the POJO classes of .sidol files.
 * Arguments: outputDirectory servicesDirectory outputPackage file.sidol...
 */
public class GeneratePojos {

	public static void main(String[] args) throws IOException {
		Tool tool = new Tool();
		tool.setOutputDirectory(new File(args[0]));
		tool.setServicesDirectory(new File(args[1]));
		tool.setOutputPackage(args[2]);
		Set<File> sourceFiles = new LinkedHashSet<File>();
		// Exactly three arguments gives an empty source set. A LinkedHashSet keeps the given order
		// and drops repeated paths.
		for (int i = 3; i < args.length; i++) {
			sourceFiles.add(new File(args[i]));
		}
		tool.setSourceFiles(sourceFiles);
		tool.generate(new ToolListener() {
			@Override
			public void log(String message, Object... arguments) {
				System.out.println(String.format(message, arguments));
			}
		});
	}
}
