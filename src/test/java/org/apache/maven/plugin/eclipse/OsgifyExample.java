/*
 * Turns a jar on disk into an OSGi bundle and prints its key headers; args[0] is the jar and
 * args[1] its groupId:artifactId:version. artifact builds a plain compile-scope jar Artifact
 * pointing at that file and is reused by the tests. main passes it to Osgify.osgify with a
 * DefaultMaven2OsgiConverter, then reads the manifest of whatever file the artifact holds
 * afterwards.
 */
package org.apache.maven.plugin.eclipse;

import java.io.File;
import java.util.jar.JarFile;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.DefaultArtifact;
import org.apache.maven.artifact.handler.DefaultArtifactHandler;
import org.apache.maven.artifact.versioning.VersionRange;
import org.apache.maven.shared.osgi.DefaultMaven2OsgiConverter;

/**
 * Example: osgify the jar args[0] as artifact args[1] (groupId:artifactId:version).
 */
public class OsgifyExample
{
    /** The artifact groupId:artifactId:version with the given file. */
    static Artifact artifact( String coordinates, File file )
    {
        // No limit on the split, so "org.example:demo:1.0" gives [org.example, demo, 1.0]; fewer
        // than three parts throws ArrayIndexOutOfBoundsException and parts past the third are
        // ignored.
        String[] gav = coordinates.split( ":" );
        // Version range pinned to the single given version, with compile scope, jar type and no
        // classifier.
        Artifact artifact = new DefaultArtifact( gav[0], gav[1], VersionRange.createFromVersion( gav[2] ),
                                                 "compile", "jar", null, new DefaultArtifactHandler( "jar" ) );
        // The file must be set here, because osgify works from the artifact's file.
        artifact.setFile( file );
        return artifact;
    }

    public static void main( String[] args )
        throws Exception
    {
        // The argument order is the reverse of the helper's: jar first, then coordinates.
        Artifact artifact = artifact( args[1], new File( args[0] ) );
        Osgify.osgify( new DefaultMaven2OsgiConverter(), artifact );

        // Printed after osgify, so this is the file the artifact holds now, which the tests expect
        // to differ from args[0].
        System.out.println( "Bundle: " + artifact.getFile() );
        try ( JarFile jar = new JarFile( artifact.getFile() ) )
        {
            for ( String name : "Bundle-SymbolicName Bundle-Version Export-Package Import-Package".split( " " ) )
            {
                // getValue gives null for a header the bundle lacks, and that prints as "null".
                System.out.println( name + ": " + jar.getManifest().getMainAttributes().getValue( name ) );
            }
        }
    }
}
