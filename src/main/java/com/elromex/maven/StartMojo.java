/*
 * A Maven goal, run in the package phase by default, that writes launch scripts into target/bin
 * under the project base directory. execute writes service.sh from the Shell template, passing the
 * jar name, the profile and a string of extra JVM options built from the optional parameters. When
 * window is true it also writes a one-line service.bat running a similar java command. Blank
 * parameters are left out of both scripts, and an IOException is rethrown as
 * MojoExecutionException so the build fails.
 */
package com.elromex.maven;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

@Mojo(name = "start-script", defaultPhase = LifecyclePhase.PACKAGE)
public class StartMojo extends AbstractMojo {
    @Parameter(defaultValue = "${project.basedir}")
    private File basedir;
    @Parameter(defaultValue = "${project.build.finalName}")
    private String jarName;
    @Parameter(defaultValue = "dev")
    private String active;
    @Parameter
    private String loggingConfig;
    @Parameter
    private String log4jConfigurationFile;

    /**
     * Heap sizes default to 1024m, 1024m and 512m and are written as -Xmx, -Xms and -Xmn. Xss has
     * no default, so -Xss appears only when it is set.
     */
    @Parameter(defaultValue = "1024m")
    private String Xmx;
    @Parameter(defaultValue = "1024m")
    private String Xms;
    @Parameter(defaultValue = "512m")
    private String Xmn;
    @Parameter
    private String Xss;
    @Parameter
    private String staticLocations;
    /**
     * When false, execute stops after writing service.sh and no batch file is produced.
     */
    @Parameter(defaultValue = "false")
    private boolean window;

    public void execute() throws MojoExecutionException {
        try {
            // The mkdirs result is not checked, so a directory that cannot be created surfaces as
            // an IOException from FileWriter below.
            File binDir = new File(basedir, "target/bin");
            if (!binDir.exists())
                binDir.mkdirs();

            File service = new File(binDir, "service.sh");
            if (service.exists())
                service.delete();

            // This equals APP_NAME in the shell template. Here it is used only as the -Dname value
            // of the batch script.
            String name = jarName + "-" + active;

            // FileWriter uses the platform default charset, and that charset also governs how the
            // template's non-ASCII comments are written.
            try (FileWriter writer = new FileWriter(service)) {
                Map<String, String> map = new HashMap<>();
                map.put("jarName", jarName);
                map.put("active", active);

                // Each option brings its own leading space, so with only the defaults other
                // becomes " -Xmx1024m -Xms1024m -Xmn512m". That string lands on the #{other} line
                // before -jar.
                String other = "";
                if (Shell.isNotBlank(loggingConfig)) {
                    other += " -Dlogging.config=" + loggingConfig;
                }
                if (Shell.isNotBlank(log4jConfigurationFile)) {
                    other += " -Dlog4j.configurationFile=" + log4jConfigurationFile;
                }
                if (Shell.isNotBlank(staticLocations)) {
                    other += " -Dspring.resources.static-locations=" + staticLocations;
                }
                if (Shell.isNotBlank(Xmx)) {
                    other += " -Xmx" + Xmx;
                }
                if (Shell.isNotBlank(Xms)) {
                    other += " -Xms" + Xms;
                }
                if (Shell.isNotBlank(Xmn)) {
                    other += " -Xmn" + Xmn;
                }
                if (Shell.isNotBlank(Xss)) {
                    other += " -Xss" + Xss;
                }
                map.put("other", other);

                writer.write(Shell.convertToContent(map));
            }

            if (!window) return;
            service = new File(binDir, "service.bat");
            if (service.exists())
                service.delete();

            try (FileWriter writer = new FileWriter(service)) {
                // Unlike the shell script, the batch command is a single line run in the
                // foreground, with no nohup, output redirection or check for a running process.
                String bat = "java -server -Dname=" + name + " -Dloader.path=../lib/libs -Dspring.profiles.active=" + active;
                if (Shell.isNotBlank(loggingConfig)) {
                    bat += " -Dlogging.config=" + loggingConfig;
                }
                if (Shell.isNotBlank(log4jConfigurationFile)) {
                    bat += " -Dlog4j.configurationFile=" + log4jConfigurationFile;
                }
                bat += " -Dspring.config.location=../config/";
                if (Shell.isNotBlank(Xmx)) {
                    bat += " -Xmx" + Xmx;
                }
                if (Shell.isNotBlank(Xms)) {
                    bat += " -Xms" + Xms;
                }
                if (Shell.isNotBlank(Xmn)) {
                    bat += " -Xmn" + Xmn;
                }
                if (Shell.isNotBlank(Xss)) {
                    bat += " -Xss" + Xss;
                }

                bat +=" -jar ../lib/" + jarName + ".jar";

                // Static locations go after -jar as a Spring program argument prefixed with --,
                // whereas service.sh passes them as a -D system property before -jar.
                if (Shell.isNotBlank(staticLocations)) {
                    bat += " --spring.resources.static-locations=" + staticLocations;
                }
                writer.write(bat);
            }
        } catch (IOException e) {
            throw new MojoExecutionException("Error creating file", e);
        }
    }

}
