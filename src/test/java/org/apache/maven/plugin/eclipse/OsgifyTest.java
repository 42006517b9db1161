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
    /** An artifact whose jar holds the project's classes and the given manifest headers. */
    private static Artifact artifact( String headers )
        throws Exception
    {
        File file = File.createTempFile( "demo-", ".jar" );
        file.deleteOnExit();
        Jar jar = new Jar( new File( "target/classes" ) );
        jar.setManifest( new Manifest( new ByteArrayInputStream( ( "Manifest-Version: 1.0\nBuilt-By: tester\n"
            + headers ).getBytes( "UTF-8" ) ) ) );
        jar.write( file );
        return OsgifyExample.artifact( "org.example:demo:1.0", file );
    }

    @Test
    public void osgifySwapsFileForBundle()
        throws Exception
    {
        Artifact artifact = artifact( "Bundle-Version: 1.0-SNAPSHOT\n" );
        File original = artifact.getFile();

        Osgify.osgify( new DefaultMaven2OsgiConverter(), artifact );

        assertNotEquals( original, artifact.getFile() );
        try ( JarFile jar = new JarFile( artifact.getFile() ) )
        {
            Attributes main = jar.getManifest().getMainAttributes();
            assertEquals( "org.example.demo", main.getValue( "Bundle-SymbolicName" ) );
            assertTrue( main.getValue( "Export-Package" ).contains( "org.apache.maven.plugin.eclipse" ) );
            assertTrue( main.getValue( "Import-Package" ).contains( "resolution:=optional" ) );
            assertEquals( "1.0.0.SNAPSHOT", main.getValue( "Bundle-Version" ) );
            assertEquals( "tester", main.getValue( "Built-By" ) );
        }
    }

    @Test
    public void osgifyWithoutBundleVersionOrJar()
        throws Exception
    {
        // no Bundle-Version: the bundle takes the artifact's version
        Artifact artifact = artifact( "" );
        File original = artifact.getFile();
        Osgify.osgify( new DefaultMaven2OsgiConverter(), artifact );
        assertNotEquals( original, artifact.getFile() );
        try ( JarFile jar = new JarFile( artifact.getFile() ) )
        {
            assertEquals( "1.0.0", jar.getManifest().getMainAttributes().getValue( "Bundle-Version" ) );
        }

        // not a jar: the real error comes out and the artifact keeps its file
        artifact.setFile( new File( "pom.xml" ) );
        try
        {
            Osgify.osgify( new DefaultMaven2OsgiConverter(), artifact );
            fail( "expected a ZipException" );
        }
        catch ( ZipException expected )
        {
            assertEquals( new File( "pom.xml" ), artifact.getFile() );
        }
    }
}
