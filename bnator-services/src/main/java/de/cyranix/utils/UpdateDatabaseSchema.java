/*
 * Brings a database schema in line with the Hibernate mapping of a DatabaseService, which is
 * either passed in or built from a JDBC driver name and settings. run first hands a JDBC
 * connection to an optional pre-update handler, then lets Hibernate's SchemaUpdate add missing
 * schema objects. Finally it drops foreign keys that are unknown to the mapping and not named
 * "fk_…", and creates mapped indexes the database lacks. The execute and showSql flags, set before
 * run, decide whether the generated SQL is applied, printed or both. main does a dry run with the
 * jTDS driver and a properties file.
 */
package de.cyranix.utils;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.hibernate.services.impl.HibernateConfigurationModifier;
import com.drarivel.hibernate.utils.PersistenceWrapper;
import com.drarivel.serviceregistry.ServiceFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.Mapping;
import org.hibernate.mapping.ForeignKey;
import org.hibernate.mapping.Index;
import org.hibernate.mapping.Table;
import org.hibernate.tool.hbm2ddl.DatabaseMetadata;
import org.hibernate.tool.hbm2ddl.ForeignKeyMetadata;
import org.hibernate.tool.hbm2ddl.IndexMetadata;
import org.hibernate.tool.hbm2ddl.SchemaUpdate;
import org.hibernate.tool.hbm2ddl.TableMetadata;

public class UpdateDatabaseSchema implements Runnable
{
  private DatabaseService         databaseService;
  /**
   * When this is null, run skips the pre-update step. Proxy and method are passed as null, and
   * only the third argument, an array holding the Connection, carries data.
   */
  private InvocationHandler       preUpdateHandler;
  /**
   * The defaults make run apply its changes without printing; main flips both so the SQL is
   * printed instead of executed.
   */
  private boolean                 showSql = false;
  private boolean                 execute = true;
  
  public UpdateDatabaseSchema(DatabaseService aDatabaseService)
  {
    databaseService = aDatabaseService;
  }
  
  /**
   * Builds a standalone DatabaseService: the URL comes from SettingsUtils.getJDBCURL, user and
   * password from sqlUser and sqlPass, and the dialect is BNatorDialect.
   */
  private static DatabaseService buildDatabaseService(final String driverName, final Properties settings)
  {
    Map<String, Object> config = new HashMap<String, Object>();
    config.put("databaseservice.name", "BNator");
    config.put("databaseservice.hibernate.dialect", "de.cyranix.services.impl.hibernate.BNatorDialect");
    config.put("databaseservice.hibernate.configurationmodifier", new HibernateConfigurationModifier()
    {
      
      @Override
      public void configure(Configuration cfg)
      {
        cfg.setProperty("hibernate.hbm2ddl.auto", "");
        cfg.setProperty("hibernate.connection.driver_class", driverName);
        cfg.setProperty("hibernate.connection.url", SettingsUtils.getJDBCURL(settings));
        // User and password are trimmed and set only when non-blank, so a blank sqlUser or sqlPass
        // leaves the property unset instead of sending an empty value.
        String username = settings.getProperty("sqlUser");
        if (username != null)
        {
          username = username.trim();
          if (username.length() > 0)
            cfg.setProperty("hibernate.connection.username", username);
        }
        String password = settings.getProperty("sqlPass");
        if (password != null)
        {
          password = password.trim();
          if (password.length() > 0)
            cfg.setProperty("hibernate.connection.password", password);
        }
        // One pooled connection is used; run's steps use the database one after another.
        cfg.setProperty("hibernate.connection.pool_size", "1");
      }
    });
    
    ServiceFactory serviceFactory = new com.drarivel.hibernate.services.impl.ServiceFactory();
    Map<Class<?>, ?> services = serviceFactory.buildServices(null, config);
    
    // Of the services built from config, only the DatabaseService is returned.
    return (DatabaseService)services.get(DatabaseService.class);
  }
  
  public UpdateDatabaseSchema(String driverName, Properties settings)
  {
    this(buildDatabaseService(driverName, settings));
  }
  
  /**
   * 
   * @param aDriverName The name of the driver (e.g. oracle.jdbc.driver.OracleDriver).
   * @param aSettings The settings which need to have the jdbcurl configured.
   * @param aPreUpdateHandler An invocation handler which is invoked with the connection before the schema update.
   */
  public UpdateDatabaseSchema(String aDriverName, Properties aSettings, InvocationHandler aPreUpdateHandler)
  {
    this(aDriverName, aSettings);
    
    preUpdateHandler = aPreUpdateHandler;
  }
  
  /**
   * If given true then the schema is automatically updated.
   * If given false only the statements which would be executed are displayed.
   * @param aExecute The value of execution.
   */
  public void setExecute(boolean aExecute)
  {
    execute = aExecute;
  }
  
  public void setShowSql(boolean aShowSql)
  {
    showSql = aShowSql;
  }
  
  private void runPreUpdate()
  {
    new PersistenceWrapper<Void>()
    {
      @Override
      protected Void doWork()
      {
        try
        {
          Connection connection = databaseService.getSession().connection();
          // Proxy and Method are null, so the handler can rely only on the connection in args[0].
          // Any Throwable is wrapped in a RuntimeException, which stops run before the schema
          // update.
          preUpdateHandler.invoke(null, null, new Object[] { connection });
        }
        catch (Throwable t)
        {
          throw new RuntimeException(t);
        }
        return null;
      }
    }.work(databaseService);
  }
  
  private void runHibernateSchemaUpdate(Configuration aConfiguration)
  {
    SchemaUpdate su = new SchemaUpdate(aConfiguration);
    // SchemaUpdate.execute(script, doUpdate): showSql prints the DDL and execute applies it, the
    // same way the execute helper below treats the foreign-key and index statements.
    su.execute(showSql, execute);
    
    // SchemaUpdate collects failures instead of throwing them. Only the first is rethrown and the
    // rest are dropped, and the exception stops run before createIndexes.
    if (su.getExceptions().size() != 0)
    {
      throw new RuntimeException((Exception)su.getExceptions().get(0));
    }
    
  }
  
  private void createIndexes(final Configuration cfg)
  {
    new PersistenceWrapper<Void>()
    {
      @Override
      protected Void doWork()
      {
        Statement stmt = null;
        try
        {
          Connection connection = databaseService.getSession().connection();
          stmt = connection.createStatement();
          Dialect dialect = Dialect.getDialect(cfg.getProperties());
          Mapping p = cfg.buildMapping();
          DatabaseMetadata databaseMetadata = new DatabaseMetadata(connection, dialect);
          for (Iterator<Table> iter = cfg.getTableMappings(); iter.hasNext();)
          {
            Table table = iter.next();
            
            // Tables the database lacks are skipped, so in a dry run the tables SchemaUpdate would
            // create get neither foreign-key cleanup nor indexes.
            TableMetadata tableInfo = databaseMetadata.getTableMetadata(table.getName(), table.getSchema(), table.getCatalog(), false);
            if (tableInfo == null)
            {
              continue;
            }
            
            // drop foreign keys that are neither named "fk_..." nor known to the mapping
            Map<String, ForeignKeyMetadata> foreignKeys = (Map<String, ForeignKeyMetadata>)PrivateAccessor.getPrivateField(tableInfo, "foreignKeys");
            // PrivateAccessor reads the foreign keys from TableMetadata's non-public foreignKeys
            // field. Names compare case-insensitively: FK_HOST is kept by its prefix, and a key
            // whose name matches any mapped ForeignKey is kept too; any other key is dropped.
            foreignLoop: for (String fk : foreignKeys.keySet())
            {
              if (fk.toLowerCase().startsWith("fk_"))
                continue;
              
              for (Iterator<ForeignKey> it2 = table.getForeignKeyIterator(); it2.hasNext();)
              {
                if (it2.next().getName().equalsIgnoreCase(fk))
                  continue foreignLoop;
              }
              
              // A throwaway ForeignKey with only a name and a table gives the dialect enough to
              // build the DROP statement.
              ForeignKey f = new ForeignKey();
              f.setName(fk);
              f.setTable(table);
              
              String s = f.sqlDropString(dialect, table.getCatalog(), table.getSchema());
              execute(stmt, s);
            }
            
            // create mapped indexes that are missing in the database
            for (Iterator<Index> it2 = table.getIndexIterator(); it2.hasNext();)
            {
              Index index = it2.next();
              IndexMetadata meta = null;
              
              if (tableInfo != null)
              {
                // An index with the same name counts as present even if its columns differ, so
                // only missing names are created.
                meta = tableInfo.getIndexMetadata(index.getName());
                if (meta != null)
                {
                  continue;
                }
              }
              
              String s = index.sqlCreateString(dialect, p, table.getCatalog(), table.getSchema());
              execute(stmt, s);
            }
          }
        }
        catch (Throwable t)
        {
          throw new RuntimeException(t);
        }
        finally
        {
          if (stmt != null)
          {
            try
            {
              stmt.close();
            }
            catch (SQLException e)
            {
              // ignored, the statement is no longer needed
            }
          }
        }
        return null;
      }
    }.work(databaseService);
    // The transaction is committed explicitly once all drop and create statements have been
    // issued.
    databaseService.commitTransaction();
  }
  
  /**
   * Order matters. The pre-update sees the schema before any change, and the foreign-key and index
   * step runs after SchemaUpdate so that tables it just created are included.
   */
  public void run()
  {
    Configuration cfg = databaseService.getConfiguration();
    
    if (preUpdateHandler != null)
      runPreUpdate();
    runHibernateSchemaUpdate(cfg);
    createIndexes(cfg);
  }
  
  private void execute(Statement stmt, String sql) throws SQLException
  {
    // With execute false and showSql true the SQL is only printed; with both false the statement
    // is neither run nor shown.
    if (execute)
      stmt.execute(sql);
    if (showSql)
      System.out.println(sql);
  }
  
  public static void main(String[] args) throws FileNotFoundException, IOException
  {
    Properties settings = new Properties();
    // args[0] must name the properties file, and it is closed in finally even if load fails.
    FileInputStream in = new FileInputStream(args[0]);
    try
    {
      settings.load(in);
    }
    finally
    {
      in.close();
    }
    
    UpdateDatabaseSchema schemaUpdate = new UpdateDatabaseSchema("net.sourceforge.jtds.jdbc.Driver", settings);
    schemaUpdate.setShowSql(true);
    // In this dry run SchemaUpdate and the index step only print their SQL, while the foreign-key
    // and index checks still read the live database.
    schemaUpdate.setExecute(false);
    schemaUpdate.run();
  }
}
