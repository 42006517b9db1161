/*
 * Checks osgify end to end on a real jar built from the project's compiled classes with a chosen
 * manifest. Each case reads back the main attributes of the bundle the artifact points to
 * afterwards. It checks the symbolic name taken from the coordinates, version conversion with and
 * without a Bundle-Version header, exported and optional imported packages, and that other headers
 * survive. It also checks that a non-jar input surfaces a ZipException and leaves the artifact's
 * file unchanged.
 */
package org.apache.maven.plugin.eclipse;

import static org.junit.Assert.*;

import aQute.lib.osgi.Jar;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipException;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.shared.osgi.DefaultMaven2OsgiConverter;
import org.junit.Test;

public class OsgifyTest
{
    /** Osgifies a jar of the project's classes with the given manifest headers; returns the bundle's. */
    private static Attributes bundleHeaders( String headers )
        throws Exception
    {
        // The temp file is removed when the JVM exits.
        File file = File.createTempFile( "demo-", ".jar" );
        file.deleteOnExit();
        // Packs target/classes, so the bundle must export this test's own package.
        Jar in = new Jar( new File( "target/classes" ) );
        // Callers pass each header line ending in "\n", which the manifest text needs to separate
        // headers.
        in.setManifest( new Manifest( new ByteArrayInputStream( ( "Manifest-Version: 1.0\nBuilt-By: tester\n"
            + headers ).getBytes( "UTF-8" ) ) ) );
        in.write( file );
        // Version 1.0 here is what the bundle falls back to when no Bundle-Version is given.
        Artifact artifact = OsgifyExample.artifact( "org.example:demo:1.0", file );

        Osgify.osgify( new DefaultMaven2OsgiConverter(), artifact );

        // Guards that osgify swapped in a new file, so the manifest read below is the bundle's and
        // not the input's.
        assertNotEquals( file, artifact.getFile() );
        try ( JarFile jar = new JarFile( artifact.getFile() ) )
        {
            // The manifest is read into memory, so these attributes stay usable after the try
            // closes the jar.
            return jar.getManifest().getMainAttributes();
        }
    }

    @Test
    public void osgifySwapsFileForBundle()
        throws Exception
    {
        Attributes main = bundleHeaders( "Bundle-Version: 1.0-SNAPSHOT\n" );
        // groupId and artifactId joined with a dot.
        assertEquals( "org.example.demo", main.getValue( "Bundle-SymbolicName" ) );
        assertTrue( main.getValue( "Export-Package" ).contains( "org.apache.maven.plugin.eclipse" ) );
        assertTrue( main.getValue( "Import-Package" ).contains( "resolution:=optional" ) );
        // "1.0-SNAPSHOT" becomes three numeric parts plus a qualifier: 1.0.0.SNAPSHOT.
        assertEquals( "1.0.0.SNAPSHOT", main.getValue( "Bundle-Version" ) );
        assertEquals( "tester", main.getValue( "Built-By" ) );
    }

    @Test
    public void osgifyWithoutBundleVersionOrJar()
        throws Exception
    {
        // no Bundle-Version: the bundle takes the artifact's version
        assertEquals( "1.0.0", bundleHeaders( "" ).getValue( "Bundle-Version" ) );

        // not a jar: the real error comes out and the artifact keeps its file
        Artifact artifact = OsgifyExample.artifact( "org.example:demo:1.0", new File( "pom.xml" ) );
        try
        {
            Osgify.osgify( new DefaultMaven2OsgiConverter(), artifact );
            // Reached only if osgify returns normally on a non-jar.
            fail( "expected a ZipException" );
        }
        catch ( ZipException expected )
        {
            // After the failure the artifact still points at the original file.
            assertEquals( new File( "pom.xml" ), artifact.getFile() );
        }
    }
}
