package org.apache.maven.plugin.eclipse;

import aQute.lib.osgi.Analyzer;
import aQute.lib.osgi.Builder;
import aQute.lib.osgi.Jar;

import java.io.File;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.shared.osgi.Maven2OsgiConverter;

/**
 * On success the artifact's file is swapped for a temporary bundle jar, so later users of the
 * artifact read the bundle instead of the original.
 */
public class Osgify
{
    /**
     * Convert a maven artifact into an OSGi bundle.
     */
    public static void osgify( Maven2OsgiConverter converter, Artifact artifact )
        throws Exception
    {
        Analyzer analyzer = new Analyzer();
        try
        {
            //
            // make the analyzer pedantic to discover validation errors
            //
            analyzer.setPedantic( true );

            //
            // Create a jar for the input artifact
            //
            analyzer.setJar( artifact.getFile() );
            //
            // we have to walk the contents of the jar to discover
            // version info (no matter what).
            //
            Jar dot = analyzer.getJar();

            //
            // import every package, but only optionally
            //
            analyzer.setProperty( Analyzer.IMPORT_PACKAGE, "*;resolution:=optional" );

            //
            // Generate a decent bundle symbolic name
            //
            String bsn = converter.getBundleSymbolicName( artifact );
            analyzer.setProperty( Analyzer.BUNDLE_SYMBOLICNAME, bsn );

            //
            // Calculate exports (which will include all the packages
            // in our artifact)
            //
            analyzer.setProperty( Analyzer.EXPORT_PACKAGE,
                                  analyzer.calculateExportsFromContents( dot ) );

            //
            // We must make sure we pick up all headers available
            // in the original jar
            //
            analyzer.mergeManifest( dot.getManifest() );

            //
            // Check the version, if it is an M2 version, fix it for OSGi
            //
            String version = analyzer.getProperty( Analyzer.BUNDLE_VERSION );
            // If neither the properties nor the merged manifest supplied one, use the artifact's
            // version
            if ( version == null )
            {
                version = converter.getVersion( artifact );
            }
            if ( version != null )
            {
                version = Builder.cleanupVersion( version );
                analyzer.setProperty( Analyzer.BUNDLE_VERSION, version );
            }

            // This must follow every setProperty and mergeManifest call, since it builds the
            // manifest from those settings.
            analyzer.calcManifest();

            // Now we can retrieve the generated Jar
            Jar jar = analyzer.getJar();

            // write out as temp file
            File outjar = File.createTempFile( "maven-bundle-", ".jar" );
            // The bundle lasts only for this JVM run, so the replaced artifact file vanishes at
            // exit.
            outjar.deleteOnExit();
            jar.write( outjar );
            jar.close();

            // set replacement
            artifact.setFile( outjar );
        }
        finally
        {
            // release analyzer resources
            analyzer.close();
        }
    }
}
